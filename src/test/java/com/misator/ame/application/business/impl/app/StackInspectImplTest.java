/*
 * Tests the monitoring calls of IApplicationService for an application made of two existing VMs:
 * health status, per-VM CPU use, current and historical values, and the codes for bad requests.
 * Setup makes the VMs, builds the application "watched" from them and keeps its id in a static
 * field for both tests. Stopping and starting a VM goes straight to the resource manager's VM
 * service, and the first test starts its stopped VM again in a finally block so the application is
 * whole for the other test.
 */
package com.misator.ame.application.business.impl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.misator.ame.ServiceCall;
import com.misator.ame.TestEngine;
import com.misator.ame.TestVms;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.extern.irm.rpool.vm.model.request.StartVmRequest;
import com.misator.extern.irm.rpool.vm.model.request.StopVmRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The monitoring of an application's VMs: current values, history and health.
 */
public class StackInspectImplTest
{
    private static final List<String> VMS = new ArrayList<String>();

    /**
     * Read from the create response before its result is checked, so a failed create shows up
     * through the assertion that follows.
     */
    private static String app;

    @BeforeClass
    public static void application() throws Exception
    {
        TestEngine.start();
        VMS.addAll(TestVms.apply(2));
        StringBuilder vms = new StringBuilder();
        for (String vm : VMS)
        {
            String rid = TestVms.describe(vm).getRid();
            // Entries are joined with commas, the first without one; both VMs get start order 1
            // and the "3$" rid prefix.
            vms.append(vms.length() == 0 ? "" : ",").append("{'vmRid':'3$").append(rid).append("','vmName':'n','order':1}");
        }
        ServiceCall created = call("createCustomizeApp", "{'userID':'1','appName':'watched','orgID':'org-1',"
                + "'vpcId':'vpc-1','resourcePic':'a.png','vmList':[" + vms + "]}");
        app = created.at("/appId");
        assertEquals(created.toString(), "0", created.at("/result"));
    }

    private static ServiceCall call(String method, String json) throws Exception
    {
        return ServiceCall.post("IApplicationService", method, json);
    }

    private static ServiceCall monitor(String stack) throws Exception
    {
        // Asks for CPU use over a period of one day, with queryMode set to true.
        return call("describeAppMonitorInfo", "{'instanceNum':'" + stack + "','metricId':['cpu_usage'],"
                + "'queryMode':true,'period':'oneday'}");
    }

    private static void stop(String vm) throws Exception
    {
        StopVmRequest request = new StopVmRequest();
        request.setVmIds(Arrays.asList(vm));
        RemoteInstFactory.getVMServiceInst().stopVm(request);
    }

    private static void start(String vm) throws Exception
    {
        StartVmRequest request = new StartVmRequest();
        request.setVmIds(Arrays.asList(vm));
        RemoteInstFactory.getVMServiceInst().startVm(request);
    }

    @Test
    public void anApplicationWithAStoppedVmIsInAlarmAndTheVmUsesNothing() throws Exception
    {
        ServiceCall healthy = monitor(app);
        assertEquals(healthy.toString(), "0", healthy.at("/resCode"));
        assertEquals("normal", healthy.at("/stackInfo/healthStatus"));
        assertEquals("watched", healthy.at("/stackInfo/instanceName"));
        assertEquals("cpu_usage", healthy.at("/items/0/metricName"));

        // Stops only the second VM, so the first keeps the application partly running.
        stop(VMS.get(1));
        try
        {
            ServiceCall stopped = monitor(app);
            assertEquals("alarm", stopped.at("/stackInfo/healthStatus"));
            // The running VM keeps half of its one CPU busy, the stopped one nothing: 25% on average.
            Map<String, String> cpu = new HashMap<String, String>();
            for (JsonNode vm : stopped.body.at("/inspectDataInfo/cpu_usage"))
            {
                // Values are keyed by VM id, so the checks below do not depend on the order of the
                // list.
                cpu.put(vm.get("vmId").asText(), vm.at("/inspectInfo/cpu_usage").asText());
            }
            assertEquals("50.0", cpu.get(VMS.get(0)));
            assertEquals("0.0", cpu.get(VMS.get(1)));
            assertEquals("25.0", stopped.at("/items/0/metricValue/0/value"));
        }
        finally
        {
            // Restarts the VM even if an assertion fails, so the next test sees both VMs running.
            start(VMS.get(1));
        }
        ServiceCall missing = monitor("none");
        assertEquals(500, missing.status);
        // An unknown application is reported through an HTTP 500 whose error carries the code, not
        // through resCode.
        assertTrue(missing.toString(), missing.at("/error").contains("4820015"));
    }

    @Test
    public void inspectionsNeedAnApplicationMetricsAndTimes() throws Exception
    {
        ServiceCall current = call("queryAppCurrentInspectByMetricId", "{'instanceNum':'" + app
                + "','metricId':['cpu_usage','mem_usage']}");
        assertEquals(current.toString(), 200, current.status);
        // A successful call carries no resCode at all.
        assertNull(current.at("/resCode"));
        ServiceCall history = call("queryAppCapabilityInspectByMetricId", "{'instanceNum':'" + app
                + "','metricId':['mem_usage'],'startTime':'2026-01-01 00:00:00','endTime':'2026-01-02 00:00:00'}");
        assertNull(history.toString(), history.at("/resCode"));
        assertEquals("mem_usage", history.at("/items/0/metricName"));

        // no times nor a period; no metric; no such application
        assertEquals("5100001", call("queryAppCapabilityInspectByMetricId", "{'instanceNum':'" + app
                + "','metricId':['cpu_usage']}").at("/resCode"));
        assertEquals("5100001", call("queryAppCurrentInspectByMetricId", "{'instanceNum':'" + app + "'}")
                .at("/resCode"));
        // With an empty metric list, it is the unknown application that is reported, not the
        // missing metrics.
        assertEquals("5102001", call("queryAppCurrentInspectByMetricId", "{'instanceNum':'none','metricId':[]}")
                .at("/resCode"));
    }
}
