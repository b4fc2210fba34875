/*
 * Drives IResourceService over HTTP through SoftwareFixture.call. Packages are registered with
 * software() from files in the upload folder, and the results are checked on disk under the
 * packages folder and through describeResources. All tests share the database and folders prepared
 * once by SoftwareFixture.start. Each test therefore uses its own org ids and package names, and
 * compares counts before and after rather than as absolutes. The tests also cover org and user
 * removal, the per-org package limit read from the upload_file_limit_by_type property, and
 * refusals for a package in use.
 */
package com.misator.ame.software.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.misator.ame.TestDatabase.sql;
import static com.misator.ame.software.service.SoftwareFixture.attr;
import static com.misator.ame.software.service.SoftwareFixture.attribute;
import static com.misator.ame.software.service.SoftwareFixture.describe;
import static com.misator.ame.software.service.SoftwareFixture.file;
import static com.misator.ame.software.service.SoftwareFixture.register;
import static com.misator.ame.software.service.SoftwareFixture.software;

import com.fasterxml.jackson.databind.JsonNode;
import com.misator.ame.TestStacks;
import com.misator.ame.application.business.model.UpdateStackResourceInfo;
import com.misator.ame.application.repository.StackResourceRelationDaoImpl;
import com.misator.ame.deployment.itfc.model.ResourceAttribute;
import com.misator.ame.deployment.itfc.software.data.RemoveUserOrgInfo;
import com.misator.ame.deployment.itfc.software.model.request.BatchRegisterResRequest;
import com.misator.ame.deployment.itfc.software.model.request.CheckPackageRequest;
import com.misator.ame.deployment.itfc.software.model.request.DeleteResourceRequest;
import com.misator.ame.deployment.itfc.software.model.request.DescribeResourceTypesRequest;
import com.misator.ame.deployment.itfc.software.model.request.DescribeResourcesRequest;
import com.misator.ame.deployment.itfc.software.model.request.RegisterResourceRequest;
import com.misator.ame.deployment.itfc.software.model.request.RemoveUserRequest;
import com.misator.ame.deployment.itfc.software.model.request.UpdateResourceRequest;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.huawei.goku.sr.template.servicetemplate.service.TemplateRepositoryStub;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * The resource service as the portal calls it over HTTP: software packages uploaded into the
 * upload folder are registered, described, changed and removed, with their files.
 */
public class ResourceImplTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        SoftwareFixture.start();
    }

    @Test
    public void registeredPackageIsDescribedWithItsSubFile() throws Exception
    {
        JsonNode registered = call("registerResource", software("web", "201", "web-1.0.rpm", "scripts/start.sh"));
        assertEquals(registered.toString(), 0, registered.get("result").asInt());
        String id = registered.get("resourceID").asText();
        // Registering moves the file out of the upload folder into packages/<resourceID>/.
        assertFalse(new File(SoftwareFixture.upload, "web-1.0.rpm").exists());
        assertTrue(new File(SoftwareFixture.packages, id + "/web-1.0.rpm").isFile());

        DescribeResourcesRequest request = new DescribeResourcesRequest("1", "0");
        // "WE" finds "web", so the name filter ignores case. Since exactly one result is expected,
        // no other package name in this class may contain "we".
        request.setResourceName("WE");
        JsonNode found = call("describeResources", request).get("resources");
        assertEquals(1, found.size());
        assertEquals("Normal", found.get(0).get("resourceStatus").asText());
        // The PackageID attribute carries the resource id itself.
        assertEquals(id, attribute(found.get(0), "PackageID"));
        JsonNode sub = found.get(0).get("subResources").get("Software").get(0);
        // The sub-resource keeps only the file name, so "scripts/start.sh" becomes "start.sh".
        assertEquals("start.sh", sub.get("path").asText());
        assertTrue(new File(SoftwareFixture.packages, sub.get("id").asText() + "/start.sh").isFile());
    }

    @Test
    public void updateRenamesAndSwapsSubFiles() throws Exception
    {
        String id = register(software("db", "202", "db-1.0.rpm", "init.sh"));
        String initId = describe(id).get("subResources").get("Software").get(0).get("id").asText();
        UpdateResourceRequest update = new UpdateResourceRequest();
        update.setUserID("1");
        update.setResourceID(id);
        update.setResourceType("Software");
        update.setResourceName("database");
        update.setDescription("changed");
        // SubFilePath adds backup.sh and DelSubFiles removes init.sh in the same update.
        update.setResourceAttribute(new ArrayList<ResourceAttribute>(Arrays.asList(attr("Version", "2.0"),
                attr("SubFilePath", file("backup.sh")), attr("DelSubFiles", "init.sh"))));
        assertEquals(0, call("updateResource", update).get("result").asInt());

        JsonNode changed = describe(id);
        assertEquals("database", changed.get("name").asText());
        assertEquals("changed", changed.get("description").asText());
        assertEquals("2.0", attribute(changed, "Version"));
        assertEquals("backup.sh", attribute(changed, "SubFilePath"));
        JsonNode subs = changed.get("subResources").get("Software");
        assertEquals(1, subs.size());
        assertEquals("backup.sh", subs.get(0).get("path").asText());
        // The removed sub-file's own folder is deleted along with it.
        assertFalse(new File(SoftwareFixture.packages, initId).exists());
    }

    @Test
    public void deletedPackageLeavesNoFiles() throws Exception
    {
        String id = register(software("cache", "203", "cache.rpm", "warm.sh"));
        String subId = describe(id).get("subResources").get("Software").get(0).get("id").asText();
        DeleteResourceRequest delete = new DeleteResourceRequest();
        delete.setUserID("1");
        delete.setResourceID(id);
        assertEquals(0, call("deleteResource", delete).get("result").asInt());
        // describe gives null for an id that no longer exists.
        assertEquals(null, describe(id));
        assertFalse(new File(SoftwareFixture.packages, id).exists());
        assertFalse(new File(SoftwareFixture.packages, subId).exists());
        // a package that is gone counts as deleted
        assertEquals(0, call("deleteResource", delete).get("result").asInt());
    }

    @Test
    public void typesCountPackagesAndTheirSize() throws Exception
    {
        DescribeResourceTypesRequest request = new DescribeResourceTypesRequest();
        request.setUserID("1");
        // Only the first resource type is read, and it is expected to be Software.
        JsonNode before = call("describeResourceTypes", request).get("resourceTypes").get(0);
        RegisterResourceRequest sized = software("sized", "204", "sized.rpm");
        // PackageSize feeds resourceSize, so a package of 300 raises the total by exactly 300.
        sized.getResourceAttributes().add(new ResourceAttribute("PackageSize", "300", "Integer"));
        register(sized);
        JsonNode after = call("describeResourceTypes", request).get("resourceTypes").get(0);
        assertEquals("Software", after.get("name").asText());
        assertEquals(before.get("resourceCount").asInt() + 1, after.get("resourceCount").asInt());
        assertEquals(before.get("resourceSize").asInt() + 300, after.get("resourceSize").asInt());
    }

    @Test
    public void subFilesAreRegisteredInBatch() throws Exception
    {
        String id = register(software("batch", "205", "batch.rpm"));
        BatchRegisterResRequest batch = new BatchRegisterResRequest();
        batch.setUserID("1");
        // The map goes from package id to the set of sub-file paths made by file().
        batch.setResources(Collections.singletonMap(id, new HashSet<String>(Arrays.asList(file("a.sh"), file("b.sh")))));
        assertEquals(0, call("batchregisterResource", batch).get("result").asInt());
        JsonNode subs = describe(id).get("subResources").get("Software");
        assertEquals(2, subs.size());

        // a missing file registers nothing of its entry
        batch.setResources(Collections.singletonMap(id, new HashSet<String>(Arrays.asList(file("c.sh"), "gone.sh"))));
        assertEquals(-1, call("batchregisterResource", batch).get("result").asInt());
        assertEquals(2, describe(id).get("subResources").get("Software").size());
        assertEquals(null, attribute(describe(id), "SubFilePath", "c.sh"));
    }

    @Test
    public void packageCountIsLimitedPerOrganization() throws Exception
    {
        // A limit of one package per org. It is cleared in finally so the other tests are not
        // limited.
        System.setProperty("upload_file_limit_by_type", "1");
        try
        {
            CheckPackageRequest check = new CheckPackageRequest();
            check.setUserID("1");
            check.setRegisterType("1");
            check.setOrgID("206");
            assertEquals(0, call("checkPackageCount", check).get("result").asInt());
            register(software("only", "206", "only.rpm"));
            // The package in org 206 reaches the limit, so both the check and a further
            // registration in 206 are refused.
            assertEquals(5103088, call("checkPackageCount", check).get("result").asInt());
            assertEquals(5103088, call("registerResource", software("more", "206", "more.rpm")).get("result").asInt());
            assertTrue("a refused package stays uploaded", new File(SoftwareFixture.upload, "more.rpm").isFile());
            check.setOrgID("207");
            // The limit counts per org, and registerType "0" is not limited.
            assertEquals(0, call("checkPackageCount", check).get("result").asInt());
            check.setRegisterType("0");
            assertEquals(0, call("checkPackageCount", check).get("result").asInt());

            // Moving a package from org 216 into the full org 206 through updateResource meets the
            // same limit.
            UpdateResourceRequest move = new UpdateResourceRequest();
            move.setUserID("1");
            move.setResourceID(register(software("moved", "216", "moved.rpm")));
            move.setResourceType("Software");
            move.setResourceAttribute(new ArrayList<ResourceAttribute>(Arrays.asList(attr("registertype", "1"),
                    attr("orgid", "206"))));
            assertEquals(5103088, call("updateResource", move).get("result").asInt());
        }
        finally
        {
            System.clearProperty("upload_file_limit_by_type");
        }
    }

    @Test
    public void organizationWithPackagesIsNotDeleted() throws Exception
    {
        register(software("kept", "208", "kept.rpm"));
        // deleteOrg takes [caller, org id] and returns a bare number. Org 208 still holds a
        // package and gets -1, while the empty org 209 gets 0.
        assertEquals(-1, call("deleteOrg", Arrays.asList("1", "208")).asInt());
        assertEquals(0, call("deleteOrg", Arrays.asList("1", "209")).asInt());
    }

    @Test
    public void removedUserHandsPackagesOverPerOrganization() throws Exception
    {
        RegisterResourceRequest owned = software("owned", "210", "owned.rpm");
        owned.setUserID("u-remove");
        String id = register(owned);
        RemoveUserOrgInfo other = new RemoveUserOrgInfo();
        other.setOrgID("211");
        other.setTargetUserID("u-other");
        RemoveUserOrgInfo target = new RemoveUserOrgInfo();
        target.setOrgID("210");
        target.setTargetUserID("u-target");
        RemoveUserRequest remove = new RemoveUserRequest();
        remove.setUserID("u-remove");
        // The list carries an entry for another org. Only the entry for 210, the package's org,
        // decides the new owner.
        remove.setOrgInfoList(Arrays.asList(other, target));
        assertEquals(0, call("removeUser", remove).get("result").asInt());
        assertEquals("u-target", describe(id).get("userID").asText());
    }

    @Test
    public void deletedUserHandsPackagesOver() throws Exception
    {
        RegisterResourceRequest owned = software("handed", "212", "handed.rpm");
        owned.setUserID("u-leaving");
        String id = register(owned);
        // deleteUser takes [caller, leaving user, heir] and answers with a string. An empty
        // leaving user gets "1".
        assertEquals("0", call("deleteUser", Arrays.asList("1", "u-leaving", "u-staying")).asText());
        assertEquals("u-staying", describe(id).get("userID").asText());
        assertEquals("1", call("deleteUser", Arrays.asList("1", "", "u-staying")).asText());
    }

    @Test
    public void deletedStackUserHandsApplicationsOver() throws Exception
    {
        // Writes a RUNNING stack of user u-stack in org 215 straight into the database.
        TestStacks.store("stack-handed", "stack-handed", "215", "u-stack", StackStatus.RUNNING);
        assertEquals("0", call("deleteStackUser", Arrays.asList("1", "u-stack", "u-heir")).asText());
        assertEquals("u-heir", sql("select userid from stack where stackid = ?", "stack-handed"));
        // An empty heir gets "1".
        assertEquals("1", call("deleteStackUser", Arrays.asList("1", "u-heir", "")).asText());
    }

    @Test
    public void registrationsAreChecked() throws Exception
    {
        register(software("twice", "213", "twice-1.rpm"));
        // The same name in the same org is refused, but in another org it registers.
        assertEquals(5411001, call("registerResource", software("twice", "213", "twice-2.rpm")).get("result").asInt());
        assertEquals(0, call("registerResource", software("twice", "214", "twice-2.rpm")).get("result").asInt());

        RegisterResourceRequest invalid = software("invalid", "213", "invalid.rpm");
        // The first three attributes set by software() are validated one at a time. A value with a
        // space, a lowercase "linux" and "deb" each give 5100002, while "1.0" and "Linux" pass.
        invalid.getResourceAttributes().get(0).setValue("1 0");
        assertEquals(5100002, call("registerResource", invalid).get("result").asInt());
        invalid.getResourceAttributes().get(0).setValue("1.0");
        invalid.getResourceAttributes().get(1).setValue("linux");
        assertEquals(5100002, call("registerResource", invalid).get("result").asInt());
        invalid.getResourceAttributes().get(1).setValue("Linux");
        invalid.getResourceAttributes().get(2).setValue("deb");
        assertEquals(5100002, call("registerResource", invalid).get("result").asInt());
        invalid.setUserID(null);
        // Attribute 2 is still "deb" here, so the missing user id is reported before the attribute
        // error.
        assertEquals(5100001, call("registerResource", invalid).get("result").asInt());

        File outside = new File(SoftwareFixture.upload.getParentFile(), "outside.rpm");
        Files.writeString(outside.toPath(), "outside");
        RegisterResourceRequest escaping = software("escaping", "213", "x.rpm");
        // A path climbing out of the upload folder is refused, and the file it points at is left
        // in place.
        escaping.setResourcePath("../outside.rpm");
        assertEquals(5100003, call("registerResource", escaping).get("result").asInt());
        assertTrue(outside.isFile());

        // a sub-file that is missing undoes the whole registration
        RegisterResourceRequest partly = software("partly", "213", "partly.rpm");
        partly.getResourceAttributes().add(attr("SubFilePath", "missing.sh"));
        assertEquals(5100003, call("registerResource", partly).get("result").asInt());
        DescribeResourcesRequest request = new DescribeResourcesRequest("1", "0");
        request.setResourceName("partly");
        // No package named partly remains after the refused registration.
        assertEquals(0, call("describeResources", request).get("resources").size());
    }

    @Test
    public void packageInUseIsNeitherChangedNorDeleted() throws Exception
    {
        String published = register(software("published", "215", "published.rpm"));
        // The package is now used by a published template.
        TemplateRepositoryStub.publishTemplate("template-published", Arrays.asList(published));
        // a stack being created from a VM template that installs the package
        String building = register(software("building", "215", "building.rpm"));
        // The package is linked to VM template vmt-building, which a stack being created uses
        // through a VmTemplate relation.
        sql("insert into vmtemplate_software (softwareid, vmtemplateid) values (?, ?)", building, "vmt-building");
        TestStacks.store("stack-building", "stack-building", "215", "1", StackStatus.CREATE_IN_PROGRESS);
        DaoFactory.getDaoObject(StackResourceRelationDaoImpl.class).insert(
                new UpdateStackResourceInfo("VmTemplate", "stack-building", "vmt-building", 1, null));

        for (String id : Arrays.asList(published, building))
        {
            DeleteResourceRequest delete = new DeleteResourceRequest();
            delete.setUserID("1");
            delete.setResourceID(id);
            // Both packages get 5103004 for deletion and again for an update.
            assertEquals(5103004, call("deleteResource", delete).get("result").asInt());
            UpdateResourceRequest update = new UpdateResourceRequest();
            update.setUserID("1");
            update.setResourceID(id);
            update.setResourceType("Software");
            update.setDescription("changed");
            assertEquals(5103004, call("updateResource", update).get("result").asInt());
            // The refused calls leave the package's status at Normal.
            assertEquals("Normal", describe(id).get("status").asText());
        }
    }

    private static JsonNode call(String method, Object body) throws Exception
    {
        return SoftwareFixture.call("IResourceService", method, body);
    }
}
