/*
 * Exercises the software service over HTTP through SoftwareFixture.call, on packages that start
 * registers once through the resource service and that every test shares. "web" belongs to
 * organization 301 and has two sub-files. "shared" has registertype 0 and no orgid, and the
 * assertions treat it as the system package that every organization sees. The tests check sub-file
 * names, existence, search by condition, counts and batch description against these two. Some
 * tests also register packages of their own under organizations 302 and 303, which fall outside
 * the 301 and 399 queries.
 */
package com.misator.ame.software.service;

import static com.misator.ame.software.service.SoftwareFixture.attr;
import static com.misator.ame.software.service.SoftwareFixture.register;
import static com.misator.ame.software.service.SoftwareFixture.software;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.misator.ame.deployment.itfc.software.model.request.DescribeSoftwareByConditionRequest;
import com.misator.ame.deployment.itfc.software.model.request.DescribeSoftwareSubfilesRequest;
import com.misator.ame.deployment.itfc.software.model.request.RegisterResourceRequest;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The software service as the portal and the template import call it over HTTP, on packages
 * registered through the resource service.
 */
public class SoftwareDefaultImplTest
{
    /**
     * ID that register returned for "web", used by every test.
     */
    private static String web;

    /**
     * ID of "shared", which the searches and counts below treat as the system package.
     */
    private static String system;

    @BeforeClass
    public static void start() throws Exception
    {
        // The fixture starts the engine and its temporary folders only while upload is still null,
        // so they are set up once even if another test class called start first.
        SoftwareFixture.start();
        // Each sub-file is uploaded under its relative path; subFilesAreNamed expects
        // "scripts/start.sh" back as just "start.sh".
        web = register(software("web", "301", "web.rpm", "scripts/start.sh", "stop.sh"));
        RegisterResourceRequest shared = software("shared", "301", "shared.rpm");
        // software builds its attributes as Version, OSType, Provider, registertype, orgid, so
        // index 3 is registertype, which this changes from 1 to 0.
        shared.getResourceAttributes().set(3, attr("registertype", "0"));
        // Index 4 is orgid; removing it leaves the package without an organization, which is how
        // it is counted for organization 399 as well as for 301.
        shared.getResourceAttributes().remove(4);
        system = register(shared);
    }

    @Test
    public void subFilesAreNamed() throws Exception
    {
        DescribeSoftwareSubfilesRequest request = new DescribeSoftwareSubfilesRequest();
        request.setSoftwareID(web);
        // The reply holds bare file names, with any folder dropped, hence the match on the quoted
        // "start.sh".
        JsonNode names = call("describeSubFileNames", request).get("subFileNames");
        assertEquals(2, names.size());
        assertTrue(names.toString(), names.toString().contains("\"start.sh\""));
        assertTrue(names.toString(), names.toString().contains("\"stop.sh\""));
    }

    @Test
    public void packageExistsWhileItsFileDoes() throws Exception
    {
        // A registered package whose file is present gives result 0; an unknown ID gives 5100003.
        assertEquals(0, call("isSoftwareExist", web).get("result").asInt());
        assertEquals(5100003, call("isSoftwareExist", "no-such-package").get("result").asInt());

        String gone = register(software("gone", "302", "gone.rpm"));
        // Only the stored file under packages/<id>/gone.rpm is deleted, and that alone makes the
        // package answer 5100003.
        assertTrue(new File(SoftwareFixture.packages, gone + "/gone.rpm").delete());
        assertEquals(5100003, call("isSoftwareExist", gone).get("result").asInt());
    }

    @Test
    public void packagesAreFoundByNameTypeAndOrganization() throws Exception
    {
        DescribeSoftwareByConditionRequest request = new DescribeSoftwareByConditionRequest();
        request.setResourceName("web");
        request.setResourceType("Software");
        // The name "web", the type and onlyParent narrow the search to one package, whose
        // attributes come back with the type "String" that attr sets.
        request.setOnlyParent(true);
        JsonNode found = call("describeSoftwareByCondition", request).get("resources");
        assertEquals(1, found.size());
        assertEquals(web, found.get(0).get("id").asText());
        assertEquals("String", found.get(0).get("attributes").get(0).get("type").asText());

        // an organization sees its own packages and the system ones, unless they are filtered out
        request.setResourceName(null);
        // With no name and orgid 301, the result holds web plus shared, which has no orgid: 2
        // packages.
        request.setAttributes(Arrays.asList(attr("orgid", "301")));
        assertEquals(2, call("describeSoftwareByCondition", request).get("resources").size());
        // filterSystem drops shared, leaving only web.
        request.setFilterSystem(true);
        found = call("describeSoftwareByCondition", request).get("resources");
        assertEquals(1, found.size());
        assertEquals(web, found.get(0).get("id").asText());
    }

    @Test
    public void packagesAreCountedPerOrganizationWithTheSystemOnes() throws Exception
    {
        // The body is a JSON array of the state and the organization list: 301 counts web and
        // shared (2), 399 has none of its own and counts only shared (1), and no package is
        // Abnormal (0).
        assertEquals(2, call("getSoftwareCount", Arrays.asList("Normal", Arrays.asList("301"))).asInt());
        assertEquals(1, call("getSoftwareCount", Arrays.asList("Normal", Arrays.asList("399"))).asInt());
        assertEquals(0, call("getSoftwareCount", Arrays.asList("Abnormal", Arrays.asList("301"))).asInt());
    }

    @Test
    public void packagesAreDescribedWithTheirFiles() throws Exception
    {
        // Each path is the canonical path packages/<id>/<name>.rpm, which holds here because every
        // package was registered with a file named after itself.
        JsonNode described = call("batchDescribeSoftware", Arrays.asList(web, system));
        assertEquals(0, described.get("result").asInt());
        JsonNode list = described.get("softwareList");
        assertEquals(2, list.size());
        for (JsonNode info : list)
        {
            String id = info.get("id").asText();
            assertEquals(new File(SoftwareFixture.packages, id + "/" + info.get("name").asText() + ".rpm")
                    .getCanonicalPath(), info.get("path").asText());
        }
        // an ID known nowhere is left out
        described = call("batchDescribeSoftware", Arrays.asList(web, "no-such-package"));
        // An unknown ID does not fail the batch: the result stays 0 and only web is listed.
        assertEquals(0, described.get("result").asInt());
        assertEquals(1, described.get("softwareList").size());

        // a package whose file the installing side no longer holds fails the whole batch
        String dropped = register(software("dropped", "303", "dropped.rpm"));
        // The package is removed on the IPackage side while it stays registered with the resource
        // service.
        assertEquals(0, SoftwareFixture.call("IPackage", "removeSoftwarePackage", dropped).get("result").asInt());
        described = call("batchDescribeSoftware", Arrays.asList(web, dropped));
        // Unlike an unknown ID, this fails the whole call with 5100003 and an empty list, although
        // web is still intact.
        assertEquals(5100003, described.get("result").asInt());
        assertEquals(0, described.get("softwareList").size());
    }

    private static JsonNode call(String method, Object body) throws Exception
    {
        // Every call here goes to ISoftwareService; the fixture writes the body by its fields and
        // requires HTTP 200 even when the result is an error code.
        return SoftwareFixture.call("ISoftwareService", method, body);
    }
}
