/*
 * Tests VM template creation through IVmTemplateService, looked up from ServiceProxyFactory.
 * createVmTemplate returns a result code, 0 when the template is stored. The first test checks
 * that the stored VMTemplateBean holds the request's key and name, and BODY with the values read
 * from it. The second test checks the codes for a null request, a missing physical id or body, and
 * a physical id used twice.
 */
package com.misator.ame.vmtemplate.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.misator.ame.TestDatabase;
import com.misator.ame.deployment.itfc.vmtemplate.model.request.CreateVmTemplateRequest;
import com.misator.ame.deployment.itfc.vmtemplate.service.IVmTemplateService;
import com.misator.ame.vmtemplate.repository.VmTemplateDBAccessor;
import com.misator.ame.vmtemplate.repository.db.model.VMTemplateBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.wcc.framework.business.service.ServiceProxyFactory;

/**
 * The VM template service as the portal gets it from ServiceProxyFactory.
 */
public class VmTemplateServiceTest
{
    /**
     * BODY is already JSON and is expected to be stored word for word. Its CPU "4" is stored as a
     * number, while Memory stays the text "8192".
     */
    private static final String BODY = "{\"Type\":\"GM::VmTemplate\",\"Properties\":{\"Name\":\"db\",\"CPU\":\"4\","
            + "\"Memory\":\"8192\",\"OSType\":\"Linux\",\"Description\":\"database tier\",\"VmTemplateID\":"
            + "\"vmtemplate-linux-1\",\"Nics\":[{\"Name\":\"nic1\",\"NetworkID\":\"101\",\"Vlb\":\"false\"}]}}";

    private static IVmTemplateService service;

    @BeforeClass
    public static void start() throws Exception
    {
        TestDatabase.create();
        // The database is created once for the class, so each test uses its own physical ids and
        // neither depends on the other running first.
        service = ServiceProxyFactory.lookup(IVmTemplateService.class);
    }

    @Test
    public void aVmTemplateIsStoredWithWhatItsBodySays()
    {
        assertEquals(0, service.createVmTemplate(request("vt-db", "db-template")).getResult());

        // The stored row is found by the physical id that the request gave.
        VMTemplateBean stored = new VmTemplateDBAccessor().select("vt-db");
        assertEquals("Resources.DbVm", stored.getResourceKey());
        assertEquals("db-template", stored.getVmTemplateName());
        assertEquals(BODY, stored.getVmTemplateBody());
        assertEquals(4, stored.getCpu());
        assertEquals("8192", stored.getMemory());
        assertEquals("Linux", stored.getOsType());
        assertEquals("database tier", stored.getDescription());
        // A template created here has no status, unlike one made by a stack, which is expected to
        // be CREATE_COMPLETE.
        assertNull(stored.getStatus());
    }

    @Test
    public void anIncompleteOrRepeatedRequestIsRefused()
    {
        // A null request gets its own code, apart from the code for missing fields.
        assertEquals(5100004, service.createVmTemplate(null).getResult());
        // An empty physical id and a null body both give 5100001.
        assertEquals(5100001, service.createVmTemplate(request("", "x")).getResult());
        CreateVmTemplateRequest noBody = request("vt-nobody", "x");
        noBody.setJson(null);
        assertEquals(5100001, service.createVmTemplate(noBody).getResult());

        // A null template name is accepted. Reusing the physical id 'vt-twice' is refused with
        // 5100003.
        assertEquals(0, service.createVmTemplate(request("vt-twice", null)).getResult());
        assertEquals(5100003, service.createVmTemplate(request("vt-twice", null)).getResult());
    }

    /**
     * The stack id and resource key are fixed here, which is where the stored key "Resources.DbVm"
     * comes from.
     */
    private static CreateVmTemplateRequest request(String phyId, String name)
    {
        CreateVmTemplateRequest request = new CreateVmTemplateRequest();
        request.setStackID("stack-db");
        request.setResourceKey("Resources.DbVm");
        request.setPhyID(phyId);
        request.setVmTemplateName(name);
        request.setJson(BODY);
        return request;
    }
}
