/*
 * Registers two software packages through SoftwareFixture, deletes the sub-file of one of them
 * from disk, and starts the validity check through IResourceInnerService. The broken package is
 * also used by a template published in TemplateRepositoryStub. Because the check runs in the
 * background, the test polls until that template's status turns to draft. It then checks the
 * statuses of the package, its sub-file and the untouched package. Registering the same package
 * again with the fix flag restores both the file and the status under the same id.
 */
package com.misator.ame.software.business.impl;

import static com.misator.ame.software.service.SoftwareFixture.describe;
import static com.misator.ame.software.service.SoftwareFixture.register;
import static com.misator.ame.software.service.SoftwareFixture.software;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.deployment.itfc.software.model.request.RegisterResourceRequest;
import com.misator.ame.software.itfc.IResourceInnerService;
import com.misator.ame.software.service.SoftwareFixture;
import com.huawei.goku.sr.template.servicetemplate.service.TemplateRepositoryStub;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * The validity check that the engine starts at init: a package whose file has vanished is marked
 * abnormal with its parent, the templates using it go back to draft, and registering it again
 * with the fix flag repairs it.
 */
public class ResourceValidTreadTest
{
    @Test
    public void vanishedFileMarksPackageAbnormalUntilRepaired() throws Exception
    {
        SoftwareFixture.start();
        String id = register(software("repaired", "401", "repaired.rpm", "check.sh"));
        JsonNode sub = describe(id).get("subResources").get("Software").get(0);
        TemplateRepositoryStub.publishTemplate("template-repaired", Arrays.asList(id));
        String healthy = register(software("healthy", "401", "healthy.rpm"));
        // The sub-file lives under packages/<sub-resource id>/check.sh. The assertTrue makes the
        // test fail if it was not there to delete.
        assertTrue(new File(SoftwareFixture.packages, sub.get("id").asText() + "/check.sh").delete());

        InternalServiceFactory.newService(IResourceInnerService.class).startResourceValid("ResourceValid");
        // The loop waits up to 20 seconds in steps of 100 ms. The assertion after it turns a
        // timeout into a failure.
        long end = System.currentTimeMillis() + 20000;
        while (!"draft".equals(TemplateRepositoryStub.templateStatus("template-repaired"))
                && System.currentTimeMillis() < end)
        {
            Thread.sleep(100);
        }
        assertEquals("draft", TemplateRepositoryStub.templateStatus("template-repaired"));
        JsonNode broken = describe(id);
        assertEquals("Abnormal", broken.get("resourceStatus").asText());
        // resourceStatus reports the broken files, while status keeps its own value of Normal.
        assertEquals("Normal", broken.get("status").asText());
        assertEquals("Abnormal", broken.get("subResources").get("Software").get(0).get("status").asText());
        // The package with no broken files is still Normal after the check.
        assertEquals("Normal", describe(healthy).get("resourceStatus").asText());

        RegisterResourceRequest again = software("repaired", "401", "repaired.rpm", "check.sh");
        again.setFix(true);
        // The repair keeps the original resource id instead of making a new package.
        assertEquals(id, register(again));
        JsonNode repaired = describe(id);
        assertEquals("Normal", repaired.get("resourceStatus").asText());
        assertEquals("Normal", repaired.get("subResources").get("Software").get(0).get("status").asText());
        // The repair puts the deleted sub-file back at its old path.
        assertTrue(new File(SoftwareFixture.packages, sub.get("id").asText() + "/check.sh").isFile());

        // only an abnormal package is repaired
        assertEquals(5103011, SoftwareFixture.call("IResourceService", "registerResource", again).get("result").asInt());
    }
}
