/*
 * Drives the IPackage service over HTTP through SoftwareFixture. Each test places files in the
 * fixture's upload folder with file(), registers them, and then checks where they land under the
 * packages folder. It also checks what the describe, batch-describe, status and remove calls
 * return. register passes a null ID so the service picks one, and it requires a zero result. call
 * posts any body and returns the parsed JSON. All tests share one started fixture and one packages
 * folder, so each uses its own file names.
 */
package com.misator.ame.installing.software;

import static com.misator.ame.software.service.SoftwareFixture.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.misator.ame.installing.itfc.request.DescribeSoftwareStatusRequest;
import com.misator.ame.software.service.SoftwareFixture;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The package store of the installing module over HTTP: uploaded files are moved into the
 * packages folder, one folder per software ID, and recorded.
 */
public class PackageImplTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        SoftwareFixture.start();
    }

    @Test
    public void registeredFileIsMovedAndDescribed() throws Exception
    {
        // file() writes a file at the given path relative to the upload folder and returns that
        // path, as the "../beside.rpm" case shows.
        String id = register(file("pkg/app-1.0.rpm"));
        // The stored copy sits in a folder named by the ID under its base name only, so the "pkg"
        // subfolder is dropped.
        File stored = new File(SoftwareFixture.packages, id + "/app-1.0.rpm");
        assertTrue(stored.isFile());
        assertFalse(new File(SoftwareFixture.upload, "pkg/app-1.0.rpm").exists());

        JsonNode described = call("describeSoftware", id);
        assertEquals(0, described.get("result").asInt());
        // The path reported is the canonical path of the stored file.
        assertEquals(stored.getCanonicalPath(), described.get("softwareInfoList").get(0).get("path").asText());
        // A null ID lists every registered package.
        assertTrue(call("describeSoftware", null).get("softwareInfoList").toString().contains(id));

        // A caller-given ID is kept as the software ID instead of a generated one.
        assertEquals("given-id", call("registerSoftwarePackage", Arrays.asList(file("given.rpm"), "given-id"))
                .get("softwareID").asText());
    }

    @Test
    public void removedPackageLeavesNoFolder() throws Exception
    {
        String id = register(file("removed.rpm"));
        assertEquals(0, call("removeSoftwarePackage", id).get("result").asInt());
        assertFalse(new File(SoftwareFixture.packages, id).exists());
        // Once removed, both describe and a second remove give 10401005. An empty ID gives
        // 10401004 instead, so it is refused before any lookup.
        assertEquals(10401005, call("describeSoftware", id).get("result").asInt());
        assertEquals(10401005, call("removeSoftwarePackage", id).get("result").asInt());
        assertEquals(10401004, call("removeSoftwarePackage", "").get("result").asInt());
    }

    @Test
    public void packagesAreDescribedInBatch() throws Exception
    {
        String first = register(file("first.rpm"));
        String second = register(file("second.rpm"));
        JsonNode map = call("batchDescribeSoftware", Arrays.asList(first, second, "unknown")).get("softwareInfoMap");
        // The unknown ID is left out of the map, so three IDs give two entries. An empty list
        // gives an empty map, while a null list gives a nonzero result.
        assertEquals(2, map.size());
        assertTrue(map.get(second).get("path").asText().endsWith(second + File.separator + "second.rpm"));
        assertEquals(0, call("batchDescribeSoftware", Collections.emptyList()).get("softwareInfoMap").size());
        assertEquals(10401004, call("batchDescribeSoftware", null).get("result").asInt());
    }

    @Test
    public void statusOfAPackageNeverInstalledIsNotInstalled() throws Exception
    {
        DescribeSoftwareStatusRequest request = new DescribeSoftwareStatusRequest();
        request.setNodeID("node-never");
        request.setSoftwareID(register(file("never.rpm")));
        JsonNode status = call("describeSoftwareStatus", request);
        assertEquals(0, status.get("result").asInt());
        // A node with no install record reports NOTINSTALL. A blank node ID is refused with
        // 10401008.
        assertEquals("NOTINSTALL", status.get("swStatus").asText());
        request.setNodeID(" ");
        assertEquals(10401008, call("describeSoftwareStatus", request).get("result").asInt());
    }

    @Test
    public void onlyFilesInTheUploadFolderAreRegistered() throws Exception
    {
        // An empty path gives 10401001. A name with '?' and a path leading out of the upload
        // folder both give 10401003.
        assertEquals(10401001, call("registerSoftwarePackage", Arrays.asList("", null)).get("result").asInt());
        assertEquals(10401003, call("registerSoftwarePackage", Arrays.asList(file("bad?.rpm"), null))
                .get("result").asInt());
        file("../beside.rpm");
        assertEquals(10401003, call("registerSoftwarePackage", Arrays.asList("../beside.rpm", null))
                .get("result").asInt());
        // The refused file beside the upload folder stays where it was and is not moved.
        assertTrue(new File(SoftwareFixture.upload.getParentFile(), "beside.rpm").isFile());
        // A file that was never uploaded gives 10402002, the same result as an ID already in use
        // below.
        assertEquals(10402002, call("registerSoftwarePackage", Arrays.asList("missing.rpm", null))
                .get("result").asInt());

        // an ID in use is not taken twice, and the second file stays uploaded
        String id = register(file("taken.rpm"));
        assertEquals(10402002, call("registerSoftwarePackage", Arrays.asList(file("again.rpm"), id))
                .get("result").asInt());
        assertTrue(new File(SoftwareFixture.upload, "again.rpm").isFile());
    }

    @Test
    public void packageWhoseFileVanishedIsDescribedWithoutPath() throws Exception
    {
        String id = register(file("vanishing.rpm"));
        // Only the file is deleted; the record stays behind.
        assertTrue(new File(SoftwareFixture.packages, id + "/vanishing.rpm").delete());
        JsonNode info = call("describeSoftware", id).get("softwareInfoList").get(0);
        assertEquals(id, info.get("softwareID").asText());
        assertTrue(info.get("path").isNull());
    }

    private static String register(String path) throws Exception
    {
        // A null second element asks the service to choose the ID. The whole reply is used as the
        // assertion message.
        JsonNode registered = call("registerSoftwarePackage", Arrays.asList(path, null));
        assertEquals(registered.toString(), 0, registered.get("result").asInt());
        return registered.get("softwareID").asText();
    }

    private static JsonNode call(String method, Object body) throws Exception
    {
        return SoftwareFixture.call("IPackage", method, body);
    }
}
