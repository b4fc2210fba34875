/*
 * Drives one application through create, describe, rename, stop and start, bulk stop and start,
 * refused repair and delete, calling the service methods as JSON over HTTP through TestStacks. The
 * application id and create task id are set once in deploy and shared by every test.
 * Name-ascending order makes each test start from the state the previous one left: a_ waits for
 * RUNNING, d_ and e_ end RUNNING, and g_ deletes the application. Outcomes are checked both in the
 * service answers and in IrmStore, the resource manager's store, which is always read under
 * IrmStore.LOCK.
 */
package com.misator.ame.application.service;

import static com.misator.ame.TestStacks.call;
import static com.misator.ame.TestStacks.post;
import static com.misator.ame.TestStacks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.goku.driver.virtualres.business.vm.model.VmStatus;
import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;
import com.misator.ame.ServiceCall;
import com.misator.ame.TestStacks;
import com.misator.extern.irm.rpool.memory.IrmStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One application deployed from the two-VM template and taken through its life cycle over HTTP, as
 * the portal does; the tests run in name order on the same application.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ApplicationLifeCycleTest
{
    /**
     * User id fragment with a trailing comma, placed right after the opening brace of each request
     * body.
     */
    private static final String U = "'userID':'1',";

    /**
     * Id of the application created in deploy; every test works on it.
     */
    private static String id;

    /**
     * Task center id of the create, checked in a_ once the deployment is done.
     */
    private static long createTask;

    /**
     * Only submits the create: resCode 0 means it was accepted, and waiting for the outcome is
     * left to a_.
     */
    @BeforeClass
    public static void deploy() throws Exception
    {
        TestStacks.start();
        JsonNode created = call("createServiceInstance", TestStacks.createRequest("web-app", TestStacks.TEMPLATE));
        assertEquals("0", created.get("resCode").asText());
        id = created.get("instanceID").asText();
        createTask = created.get("taskId").asLong();
    }

    @Test
    public void a_createDeploysTheVmsAndReportsTheOutputs() throws Exception
    {
        // Waits until the application reaches either status; the assertion after it decides which
        // one was reached.
        JsonNode app = waitFor(id, "RUNNING", "CREATE_FAILED");
        assertEquals("RUNNING", app.get("instanceStatus").asText());
        assertEquals("100/100", app.get("stackCreatePercent").asText());
        assertEquals(TaskCenterTaskStatus.SUCCESS, TestStacks.waitForTask(createTask).getStatus());

        // Two running VMs belong to this application, one for each VM of the template.
        List<String> addresses = irmVms(VmStatus.running);
        assertEquals(2, addresses.size());
        synchronized (IrmStore.LOCK)
        {
            // The network of the template's port group, with both VMs on it.
            for (IrmStore.Vm vm : IrmStore.VMS.values())
            {
                assertEquals(101L, vm.nics.get(0).networkId);
            }
        }
        // describeStacks gives one output per VM, and each output value must be the address of one
        // of the running VMs.
        JsonNode outputs = call("describeStacks", "{" + U + "'stackIDList':['" + id + "']}")
                .get("stacks").get(0).get("outputs");
        assertEquals(2, outputs.size());
        for (JsonNode output : outputs)
        {
            assertTrue(output.toString(), addresses.contains(output.get("outputValue").asText()));
        }

        // The name is taken now.
        ServiceCall again = post("createServiceInstance", TestStacks.createRequest("web-app", TestStacks.TEMPLATE));
        assertEquals(500, again.status);
        assertTrue(again.text, again.text.contains("5102820"));
    }

    @Test
    public void b_theApplicationIsDescribed() throws Exception
    {
        JsonNode report = call("describeDeploymentReport", "{" + U + "'instanceID':'" + id + "','limit':10}");
        // The deployment report counts three resources: limit 10 returns them all, and offset 2
        // with limit 2 leaves one.
        assertEquals(3, report.get("total").asInt());
        JsonNode page = call("describeDeploymentReport", "{" + U + "'instanceID':'" + id + "','offset':2,'limit':2}");
        assertEquals(1, page.get("resList").size());
        for (JsonNode resource : report.get("resList"))
        {
            assertEquals(resource.toString(), "CREATE_COMPLETE", resource.get("resourceStatus").asText());
        }

        // The topology reports both VMs running and carries the template body as a JSON string,
        // parsed here to check the network resource and the two connections.
        JsonNode topo = call("describeApplicationTopoResourceInfo", "{" + U + "'instanceID':'" + id + "'}");
        assertEquals(2, topo.get("totalVms").asInt());
        assertEquals(2, topo.get("runningVms").asInt());
        JsonNode body = TestStacks.JSON.readTree(topo.get("templateBody").asText());
        assertEquals("GM::Network", body.get("Resources").get("Net1").get("Type").asText());
        assertEquals("net1", body.get("Resources").get("Net1").get("Name").asText());
        assertEquals(2, body.get("Connections").size());

        // Methods that take only the id receive it as a quoted JSON string rather than an object.
        JsonNode stack = call("getStackByID", "'" + id + "'");
        assertEquals("web-app", stack.get("stackName").asText());
        assertEquals("RUNNING", stack.get("stackStatus").asText());

        // The start order map has an entry for each of the two VMs, and updateAppTopo answers
        // result 0.
        JsonNode order = call("getAllVmIDStartOrderMap", "'" + id + "'");
        assertEquals(2, order.size());
        assertEquals(0, call("updateAppTopo", "'" + id + "'").get("result").asInt());
    }

    @Test
    public void c_updateRenamesTheApplication() throws Exception
    {
        // The rename must reach both the application's own record and the resource manager's app
        // entry.
        call("updateServiceInstance", "{" + U + "'instanceID':'" + id
                + "','instanceName':'web-shop','instanceDescription':'the shop'}");
        JsonNode app = TestStacks.describe(id);
        assertEquals("web-shop", app.get("instanceName").asText());
        assertEquals("the shop", app.get("description").asText());
        synchronized (IrmStore.LOCK)
        {
            assertEquals("web-shop", IrmStore.APPS.get(id).name);
        }
    }

    @Test
    public void d_stopAndStartTheApplication() throws Exception
    {
        // Stop is asynchronous: resCode 0 only accepts it, after which the status, the stopped VMs
        // and the task are each awaited.
        JsonNode stop = call("stopServiceInstance", "{" + U + "'instanceNum':'" + id + "'}");
        assertEquals("0", stop.get("resCode").asText());
        assertEquals("STOPED", waitFor(id, "STOPED", "STOP_FAILED").get("instanceStatus").asText());
        assertEquals(2, irmVms(VmStatus.stopped).size());
        assertEquals(TaskCenterTaskStatus.SUCCESS, TestStacks.waitForTask(stop.get("taskId").asLong()).getStatus());

        JsonNode start = call("startServiceInstance", "{" + U + "'instanceNum':'" + id + "'}");
        assertEquals("0", start.get("resCode").asText());
        assertEquals("RUNNING", waitFor(id, "RUNNING", "START_FAILED").get("instanceStatus").asText());
        assertEquals(2, irmVms(VmStatus.running).size());
        assertEquals(TaskCenterTaskStatus.SUCCESS, TestStacks.waitForTask(start.get("taskId").asLong()).getStatus());

        // Started already.
        ServiceCall again = post("startServiceInstance", "{" + U + "'instanceNum':'" + id + "'}");
        assertTrue(again.text, again.text.contains("4820018"));
    }

    @Test
    public void e_stopAndStartAllApplications() throws Exception
    {
        // Bulk stop and start take a task id applied for beforehand and report stackNum, which is
        // 1 here, along with result 0.
        long stopTask = TestStacks.applyTask();
        JsonNode stopped = call("stopAllStacks", "{" + U + "'taskID':" + stopTask + "}");
        assertEquals(0, stopped.get("result").asInt());
        assertEquals(1, stopped.get("stackNum").asInt());
        assertEquals("STOPED", waitFor(id, "STOPED", "STOP_FAILED").get("instanceStatus").asText());
        assertEquals(TaskCenterTaskStatus.SUCCESS, TestStacks.waitForTask(stopTask).getStatus());

        long startTask = TestStacks.applyTask();
        JsonNode started = call("startAllStacks", "{" + U + "'taskID':" + startTask + "}");
        assertEquals(0, started.get("result").asInt());
        assertEquals(1, started.get("stackNum").asInt());
        assertEquals("RUNNING", waitFor(id, "RUNNING", "START_FAILED").get("instanceStatus").asText());
        assertEquals(TaskCenterTaskStatus.SUCCESS, TestStacks.waitForTask(startTask).getStatus());
    }

    @Test
    public void f_aRunningApplicationIsNotRepairedNorDeleted() throws Exception
    {
        // A running application is refused both ways: repair answers result 5102204 in a normal
        // reply, while delete answers status 500 with code 5112115.
        assertEquals(5102204, call("repairServiceInstance", "{" + U + "'appId':'" + id + "'}").get("result").asInt());
        ServiceCall refused = post("deleteServiceInstance", "{" + U + "'instanceNum':'" + id + "'}");
        assertEquals(500, refused.status);
        assertTrue(refused.text, refused.text.contains("5112115"));
    }

    @Test
    public void g_deleteRemovesTheApplicationAndItsVms() throws Exception
    {
        // Delete is refused while the application runs, so it is stopped first and the stop is
        // awaited.
        call("stopServiceInstance", "{" + U + "'instanceNum':'" + id + "'}");
        waitFor(id, "STOPED");
        JsonNode deleted = call("deleteServiceInstance", "{" + U + "'instanceNum':'" + id + "'}");
        assertEquals("0", deleted.get("resCode").asText());
        // waitFor yields null once the application is gone, which is the expected outcome here.
        assertNull(waitFor(id, "GONE", "DELETE_FAILED"));
        assertEquals(TaskCenterTaskStatus.SUCCESS, TestStacks.waitForTask(deleted.get("taskId").asLong()).getStatus());
        // After the delete the resource manager holds no VMs at all and no entry for the
        // application.
        synchronized (IrmStore.LOCK)
        {
            assertTrue(IrmStore.VMS.isEmpty());
            assertFalse(IrmStore.APPS.containsKey(id));
        }
    }

    /**
     * The addresses of the resource manager's VMs in this status.
     */
    private static List<String> irmVms(VmStatus status)
    {
        List<String> addresses = new ArrayList<String>();
        synchronized (IrmStore.LOCK)
        {
            for (IrmStore.Vm vm : IrmStore.VMS.values())
            {
                // Only VMs of this application in the given status count, and each address comes
                // from the VM's first NIC.
                if (vm.status == status && id.equals(vm.appId))
                {
                    addresses.add(vm.nics.get(0).ip);
                }
            }
        }
        return addresses;
    }
}
