/*
 * Starts the engine with the upload and ISO folders pointed into a fresh temporary directory, then
 * drives IISOService over HTTP as the portal does. create writes a 2048-byte file under the upload
 * folder and posts createISO. call requires HTTP 200 and returns the JSON body, so refusals show
 * up as result codes. post returns the raw response for checkISOCount, which can answer with
 * status 500. All tests share one engine and one pair of folders, so each uses its own names,
 * upload subfolders and org IDs.
 */
package com.misator.ame.iso.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.misator.ame.ServiceCall;
import com.misator.ame.TestEngine;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ISO service as the portal calls it, over HTTP: the uploaded files lie in a temporary upload
 * folder and move to a temporary ISO folder, both set through the path settings.
 */
public class ISOServiceHttpTest
{
    private static File upload;

    private static File isoDir;

    @BeforeClass
    public static void start() throws Exception
    {
        // Neither folder is created here. create makes the subfolders it needs under the upload
        // folder.
        File root = Files.createTempDirectory("ame-iso").toFile();
        upload = new File(root, "upload");
        isoDir = new File(root, "iso");
        // Both properties are set before the engine starts.
        System.setProperty("file.upload.tmp.dir", upload.getPath());
        System.setProperty("file.upload.dir", isoDir.getPath());
        TestEngine.start();
    }

    @Test
    public void anUploadedIsoIsMovedAndRecorded() throws Exception
    {
        // The relative path "c-create/centos.iso" is kept as the record's filePath, and the file
        // moves to the same relative path under the ISO folder.
        JsonNode created = create("CentOS-7.9", "c-create/centos.iso", "5", "1");
        assertEquals(0, created.get("result").asInt());
        assertTrue(new File(isoDir, "c-create/centos.iso").isFile());
        assertFalse(new File(upload, "c-create/centos.iso").exists());

        // The isoId node is concatenated as its JSON text, which puts the number straight into the
        // query.
        JsonNode iso = call("queryISO", "{\"iso\":{\"id\":" + created.get("isoId") + "}}").get("isoInfos").get(0);
        assertEquals("CentOS-7.9", iso.get("name").asText());
        assertEquals("c-create/centos.iso", iso.get("filePath").asText());
        assertEquals("normal", iso.get("status").asText());
        assertEquals("5", iso.get("orgID").asText());
        assertEquals("1", iso.get("publishType").asText());
    }

    @Test
    public void badUploadsAreRefused() throws Exception
    {
        // A flat path with no folder gives 5100002, and so does a path with "..". A path whose
        // file was never uploaded gives 5411013.
        assertEquals(5100002, create("flat", "flat.iso", "5", "1").get("result").asInt());
        assertEquals(5100002, call("createISO", isoJson("deep", "a/../b.iso", "5", "1")).get("result").asInt());
        assertEquals(5411013, call("createISO", isoJson("gone", "c-gone/gone.iso", "5", "1")).get("result").asInt());

        // A file without the .iso extension is refused with 5411014.
        assertEquals(5411014, create("image", "c-img/disk.img", "5", "1").get("result").asInt());
        assertTrue("a refused file stays where it was uploaded", new File(upload, "c-img/disk.img").isFile());

        assertEquals(0, create("Taken", "c-taken1/a.iso", "5", "1").get("result").asInt());
        // The second create with the same name gets 5411001, and its file is not left in the ISO
        // folder.
        assertEquals(5411001, create("Taken", "c-taken2/a.iso", "5", "1").get("result").asInt());
        assertFalse("no moved file is left without a record", new File(isoDir, "c-taken2").exists());

        // Reusing the folder of an existing ISO under another file name gives 401007.
        assertEquals(401007, create("Again", "c-taken1/b.iso", "5", "1").get("result").asInt());
    }

    @Test
    public void theCountOfIsosIsLimitedPerOrg() throws Exception
    {
        // Allows one ISO per org for this test. The finally block clears the limit, so other tests
        // run without it.
        System.setProperty("upload_iso_limit_by_type", "1");
        try
        {
            assertEquals(0, create("Limited-1", "c-lim1/a.iso", "77", "1").get("result").asInt());
            // The second ISO in org 77 is over the limit. checkISOCount for that org answers HTTP
            // 500 with the code in the text, while the empty org 78 answers 200.
            assertEquals(5411012, create("Limited-2", "c-lim2/a.iso", "77", "1").get("result").asInt());
            ServiceCall direct = post("checkISOCount", "{\"orgID\":\"77\"}");
            assertEquals(500, direct.status);
            assertTrue(direct.text, direct.text.contains("5411012"));

            // Other tests also create system ISOs, so the limit is set to the current count plus
            // one. For example, with 3 system ISOs the limit is 4: System-1 is accepted and
            // System-2 gets 5411011.
            int system = call("queryISO", "{\"orgIds\":[-1],\"filterSystem\":true}").get("pageInfo")
                    .get("recordAmount").asInt();
            System.setProperty("upload_iso_limit_by_type", String.valueOf(system + 1));
            assertEquals(0, create("System-1", "c-sys1/a.iso", "-1", "1").get("result").asInt());
            assertEquals(5411011, create("System-2", "c-sys2/a.iso", "-1", "1").get("result").asInt());
            assertEquals(200, post("checkISOCount", "{\"orgID\":\"78\"}").status);
            // An org ID that is not a number gives 5100003.
            assertEquals(5100003, create("NoOrg", "c-noorg/a.iso", "org", "1").get("result").asInt());
        }
        finally
        {
            System.clearProperty("upload_iso_limit_by_type");
        }
    }

    @Test
    public void anOrgSeesItsOwnAndTheSystemIsos() throws Exception
    {
        create("Debian-Q", "c-q1/a.iso", "21", "1");
        create("Windows-Q", "c-q2/a.iso", "-1", "1");
        create("Debian-Other", "c-q3/a.iso", "22", "1");

        // Querying org 21 returns its own ISO and the org "-1" system ISO, but not org 22's ISO.
        JsonNode found = call("queryISO", "{\"orgIds\":[21],\"pageInfo\":{\"pageNum\":1,\"pageRecordsNum\":10}}");
        assertEquals(0, found.get("result").asInt());
        assertTrue(found.toString(), found.toString().contains("Debian-Q"));
        assertTrue(found.toString(), found.toString().contains("Windows-Q"));
        assertFalse(found.toString(), found.toString().contains("Debian-Other"));

        JsonNode byName = call("queryISO", "{\"iso\":{\"name\":\"debian-\"}}");
        // The lower-case filter matches both "Debian-" names, so name matching ignores case.
        assertEquals(2, byName.get("pageInfo").get("recordAmount").asInt());

        // Page number 0 gives 5100005, and a negative page size gives 5100006.
        assertEquals(5100005, call("queryISO", "{\"pageInfo\":{\"pageNum\":0}}").get("result").asInt());
        assertEquals(5100006, call("queryISO", "{\"pageInfo\":{\"pageNum\":1,\"pageRecordsNum\":-1}}")
                .get("result").asInt());
    }

    @Test
    public void anUpdateChangesNameDescriptionAndPublishType() throws Exception
    {
        long id = create("Before", "c-upd/a.iso", "31", "1").get("isoId").asLong();
        create("Other-Name", "c-upd2/a.iso", "31", "1");

        // The update changes only name, description and publish type; the org stays "31".
        JsonNode updated = call("updateISO",
                "{\"iso\":{\"id\":" + id + ",\"name\":\"After\",\"description\":\"new\",\"publishType\":\"0\"}}");
        assertEquals(0, updated.get("result").asInt());
        JsonNode iso = call("queryISO", "{\"iso\":{\"id\":" + id + "}}").get("isoInfos").get(0);
        assertEquals("After", iso.get("name").asText());
        assertEquals("new", iso.get("description").asText());
        assertEquals("0", iso.get("publishType").asText());
        assertEquals("31", iso.get("orgID").asText());

        // Taking another ISO's name gives 5411001. Trying to change the file path or file type
        // gives 5100002. An unknown ID gives 5410005.
        assertEquals(5411001, call("updateISO", "{\"iso\":{\"id\":" + id + ",\"name\":\"Other-Name\"}}")
                .get("result").asInt());
        assertEquals(5100002, call("updateISO", "{\"iso\":{\"id\":" + id + ",\"filePath\":\"x/y.iso\"}}")
                .get("result").asInt());
        assertEquals(5100002, call("updateISO", "{\"iso\":{\"id\":" + id + ",\"fileType\":\"Disk\"}}")
                .get("result").asInt());
        assertEquals(5410005, call("updateISO", "{\"iso\":{\"id\":999999,\"name\":\"X\"}}").get("result").asInt());
    }

    @Test
    public void aDeletedIsoLosesItsFileAndRecord() throws Exception
    {
        long id = create("Doomed", "c-del/a.iso", "41", "1").get("isoId").asLong();

        // Deleting removes the whole subfolder the file lived in, as well as the record, so a
        // second delete gives 5410005.
        assertEquals(0, call("deleteISO", "{\"isoID\":" + id + "}").get("result").asInt());
        assertFalse(new File(isoDir, "c-del").exists());
        assertEquals(0, call("queryISO", "{\"iso\":{\"id\":" + id + "}}").get("isoInfos").size());
        assertEquals(5410005, call("deleteISO", "{\"isoID\":" + id + "}").get("result").asInt());
    }

    @Test
    public void onlyPublishedIsosAreListedForOrgs() throws Exception
    {
        create("Published", "c-pub1/a.iso", "51", "1");
        create("Private", "c-pub2/a.iso", "51", "0");

        // Only the ISO with publish type "1" is listed, and its relative path appears quoted in
        // the reply. An empty org list gives 5100001.
        JsonNode listed = call("queryISOByOrgId", "{\"orgIds\":[51]}");
        assertEquals(0, listed.get("result").asInt());
        assertTrue(listed.toString(), listed.toString().contains("\"c-pub1/a.iso\""));
        assertFalse(listed.toString(), listed.toString().contains("Private"));
        assertEquals(5100001, call("queryISOByOrgId", "{\"orgIds\":[]}").get("result").asInt());
    }

    @Test
    public void anIsoWhoseFileIsGoneIsReported() throws Exception
    {
        long id = create("Checked", "c-chk/a.iso", "61", "1").get("isoId").asLong();
        String byId = "{\"iso\":{\"id\":" + id + "}}";

        JsonNode present = call("queryAndCheckIsoByIsoId", byId);
        assertEquals(0, present.get("result").asInt());
        assertEquals("c-chk/a.iso", present.get("isoInfos").get(0).get("filePath").asText());
        assertEquals("normal", present.get("isoInfos").get(0).get("status").asText());

        assertTrue(new File(isoDir, "c-chk/a.iso").delete());
        // With its file gone, the ISO still comes back but with an empty filePath, and the result
        // is 5410005. ID 0 gives 5100001.
        JsonNode gone = call("queryAndCheckIsoByIsoId", byId);
        assertEquals(5410005, gone.get("result").asInt());
        assertEquals("", gone.get("isoInfos").get(0).get("filePath").asText());
        assertEquals(5100001, call("queryAndCheckIsoByIsoId", "{\"iso\":{\"id\":0}}").get("result").asInt());
    }

    @Test
    public void aNameInUseIsRefused() throws Exception
    {
        create("Named", "c-name/a.iso", "71", "1");

        // Unlike the query filter, this name check is case-sensitive: "Named" is taken but "named"
        // is free.
        assertEquals(5411001, call("checkISO", "{\"name\":\"Named\"}").get("result").asInt());
        assertEquals(0, call("checkISO", "{\"name\":\"named\"}").get("result").asInt());
    }

    @Test
    public void aRenameIsCheckedAgainstTheOtherIsos() throws Exception
    {
        long id = create("Mine", "c-ren1/a.iso", "81", "1").get("isoId").asLong();
        create("Theirs", "c-ren2/a.iso", "82", "1");

        // The body is a JSON array of ISO ID and name. An ISO may keep its own name or take a free
        // one. Another ISO's name gives 5411001, an unknown ID gives 5411013, and an empty name
        // gives 5100001.
        assertEquals(0, call("checkISOByIsoId", "[" + id + ",\"Mine\"]").get("result").asInt());
        assertEquals(0, call("checkISOByIsoId", "[" + id + ",\"Fresh\"]").get("result").asInt());
        assertEquals(5411001, call("checkISOByIsoId", "[" + id + ",\"Theirs\"]").get("result").asInt());
        assertEquals(5411013, call("checkISOByIsoId", "[999999,\"Fresh\"]").get("result").asInt());
        assertEquals(5100001, call("checkISOByIsoId", "[" + id + ",\"\"]").get("result").asInt());
    }

    /**
     * Uploads a small file at the path (unless it is flat) and asks to create the ISO from it.
     */
    private static JsonNode create(String name, String path, String org, String publishType) throws Exception
    {
        // For a flat path the parent is the upload folder itself, so mkdirs only makes that
        // folder.
        File file = new File(upload, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[2048]);
        return call("createISO", isoJson(name, path, org, publishType));
    }

    private static String isoJson(String name, String path, String org, String publishType)
    {
        // Values are pasted in without escaping, so test names and paths must not contain quotes
        // or backslashes.
        return "{\"iso\":{\"name\":\"" + name + "\",\"fileType\":\"OS\",\"fileOsType\":\"Linux\",\"version\":\"1\","
                + "\"filePath\":\"" + path + "\",\"creator\":\"u1\",\"creatorName\":\"Alice\",\"orgID\":\"" + org
                + "\",\"publishType\":\"" + publishType + "\",\"description\":\"test\"}}";
    }

    private static JsonNode call(String method, String json) throws Exception
    {
        return post(method, json).expect(200).body;
    }

    private static ServiceCall post(String method, String json) throws Exception
    {
        // Returns the whole response with its HTTP status and text; call reads only the JSON body
        // of a 200 reply.
        return ServiceCall.post("IISOService", method, json);
    }
}
