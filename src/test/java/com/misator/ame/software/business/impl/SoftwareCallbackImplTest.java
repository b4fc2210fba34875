/*
 * Inserts installation records of software-1 for several VM ids through InstallInfoDBAccessor. It
 * then asks ITaskCenterCallbackAME.callbackQueryFunc about them the way the task center does,
 * passing the VM id, the software id and the sub-task's registration time. A record's status is
 * reported as RUNNING for INSTALLING, SUCCESS, or FAILED with its error code. Where there is no
 * record, or the record stays INSTALLING, the registration time decides between RUNNING and
 * FAILED. The records made in start are shared. The other tests insert records under their own VM
 * ids.
 */
package com.misator.ame.software.business.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.misator.ame.software.service.SoftwareFixture;
import com.misator.ame.vmadapter.itfc.model.SoftwareInstallInfoBean;
import com.misator.ame.vmadapter.repository.InstallInfoDBAccessor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The task center asks over HTTP how the sub-task of a software installation on a VM goes; the
 * answer comes from the installation record of that VM and package.
 */
public class SoftwareCallbackImplTest
{
    /**
     * One minute in milliseconds, the unit of registtime.
     */
    private static final long MINUTE = 60000L;

    @BeforeClass
    public static void start() throws Exception
    {
        SoftwareFixture.start();
        record("vm-running", "INSTALLING", null);
        record("vm-done", "SUCCESS", null);
        // The error code is stored as a string and is expected back unchanged in
        // failInfo.errorCode.
        record("vm-failed", "FAILED", "5102746");
    }

    @Test
    public void installationIsReportedByItsRecord() throws Exception
    {
        long now = System.currentTimeMillis();
        assertEquals("RUNNING", query("vm-running", now).get("status").asText());
        assertEquals("SUCCESS", query("vm-done", now).get("status").asText());
        JsonNode failed = query("vm-failed", now);
        assertEquals("FAILED", failed.get("status").asText());
        assertEquals("5102746", failed.get("failInfo").get("errorCode").asText());
    }

    @Test
    public void missingOrOverdueInstallationFails() throws Exception
    {
        long now = System.currentTimeMillis();
        // a record may not be written yet shortly after the sub-task was registered
        assertEquals("RUNNING", query("vm-unknown", now - MINUTE).get("status").asText());
        // With no record, a sub-task registered 1 minute ago is still RUNNING, but one registered
        // 11 minutes ago has FAILED.
        JsonNode late = query("vm-unknown", now - 11 * MINUTE);
        assertEquals("FAILED", late.get("status").asText());
        assertEquals("5100003", late.get("failInfo").get("errorCode").asText());
        record("vm-stuck", "INSTALLING", null);
        // 25 × 60 minutes is 25 hours, or 90,000,000 ms, before now. A record still INSTALLING
        // after that is reported FAILED with 5102751.
        JsonNode stuck = query("vm-stuck", now - 25 * 60 * MINUTE);
        assertEquals("FAILED", stuck.get("status").asText());
        assertEquals("5102751", stuck.get("failInfo").get("errorCode").asText());
    }

    @Test
    public void finishedInstallationIsReportedOnce() throws Exception
    {
        record("vm-once", "SUCCESS", null);
        long now = System.currentTimeMillis();
        assertEquals("SUCCESS", query("vm-once", now).get("status").asText());
        // Querying the same SUCCESS record a second time gives RUNNING.
        assertEquals("RUNNING", query("vm-once", now).get("status").asText());
        // A request without needCallbackQuery and appData gets a JSON null back.
        assertTrue(SoftwareFixture.call("ITaskCenterCallbackAME", "callbackQueryFunc",
                Map.of("eventTypeString", "AME.VM.SOFTWAREINSTALL")).isNull());
    }

    private static void record(String vmRid, String status, String errorCode) throws Exception
    {
        SoftwareInstallInfoBean record = new SoftwareInstallInfoBean();
        record.setStartTime(System.currentTimeMillis());
        record.setVmid(vmRid);
        record.setSoftwareID("software-1");
        record.setStatus(status);
        record.setErrorCode(errorCode);
        InstallInfoDBAccessor.getInstance().insert(Arrays.asList(record));
    }

    /**
     * registTime is in milliseconds since the epoch, compared by the service with the current
     * time.
     */
    private static JsonNode query(String vmRid, long registTime) throws Exception
    {
        Map<String, Object> appData = new HashMap<String, Object>();
        appData.put("vmrid", vmRid);
        appData.put("softwareid", "software-1");
        appData.put("registtime", registTime);
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("eventTypeString", "AME.VM.SOFTWAREINSTALL");
        request.put("needCallbackQuery", true);
        request.put("appData", appData);
        return SoftwareFixture.call("ITaskCenterCallbackAME", "callbackQueryFunc", request);
    }
}
