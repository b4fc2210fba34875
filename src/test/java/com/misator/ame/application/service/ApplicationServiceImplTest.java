/*
 * Reads and changes the pause between VM starts and reads the default PVM deployment policy
 * through IApplicationService. The interval test writes config/application.properties and puts
 * back the earlier bytes in a finally block, so the file is restored even when an assertion fails.
 */
package com.misator.ame.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misator.ame.ServiceCall;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The settings of VM starts and PVM deployment that the portal reads and changes.
 */
public class ApplicationServiceImplTest
{
    private static final Path SETTINGS = Paths.get("config", "application.properties");

    private static ServiceCall call(String method, String json) throws Exception
    {
        return ServiceCall.post("IApplicationService", method, json);
    }

    @Test
    public void thePauseBetweenVmStartsIsChangedInWholeMinutes() throws Exception
    {
        byte[] kept = Files.readAllBytes(SETTINGS);
        try
        {
            // The interval is given in minutes and stored in milliseconds: 3 becomes 3 × 60000 =
            // 180000 under start_vm_internal.
            assertEquals("0", call("updateAppVMInterval", "{'interval':3}").at("/result"));
            assertEquals("3", call("queryAppVMInterval", "").at("/interval"));
            assertTrue(Files.readString(SETTINGS).contains("start_vm_internal=180000"));

            // Zero is refused with result 5100002, and the stored interval stays 3.
            assertEquals("5100002", call("updateAppVMInterval", "{'interval':0}").at("/result"));
            assertEquals("3", call("queryAppVMInterval", "").at("/interval"));
        }
        finally
        {
            Files.write(SETTINGS, kept);
        }
    }

    @Test
    public void pvmDeploymentIsOffByDefault() throws Exception
    {
        assertEquals("false", call("descPVMDeployState", "").at("/pvmDefaultPolicy"));
    }
}
