/*
 * Calls IVmAdapter.updateVmBindVlb over HTTP for the running VM of application stack-vmvlb and
 * follows the task it starts in the task center until that task succeeds. Afterwards IVLBService
 * shows the VM bound to ls-1, lb-1 has one free binding fewer, and app_log holds a successful
 * entry naming the VM's visible ID and the load balancer. A request without appId is answered with
 * result 5100001. One whose application is not stored fails with HTTP 500 and 4820015.
 */
package com.misator.ame.vmadapter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misator.ame.ServiceCall;
import com.misator.ame.TestDatabase;
import com.misator.ame.TestEngine;
import com.misator.ame.TestStacks;
import com.misator.ame.TestVms;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * IVmAdapter.updateVmBindVlb over HTTP, as the portal calls it for a VM of an application: the
 * VM's listeners are replaced in a task of the task center, with an application log.
 */
public class UpdateVmBindVlbTest
{
    private static final String STACK = "stack-vmvlb";

    private static String vmId;

    private static String vmIp;

    @BeforeClass
    public static void start() throws Exception
    {
        // Only lb-1 with listener ls-1 exists, on network 1, where the VM runs.
        System.setProperty("irm.loadbalancers", "lb-1:web:1:ls-1/HTTP/80/8080");
        System.setProperty("wait_vlb_interval", "100");
        System.setProperty("taskcenter.query.interval", "200");
        TestEngine.start();
        TestVms vm = TestVms.running(STACK, "web", "1");
        vmId = vm.id;
        vmIp = vm.ip;
        // The application record is stored as RUNNING under the same ID as the VM's application.
        TestStacks.store(STACK, "web-vlb", "org-vlb", "1", StackStatus.RUNNING);
    }

    @Test
    public void theListenersOfAVmAreReplacedInATask() throws Exception
    {
        String bind = "[{\"vmId\":\"" + vmId + "\",\"ip\":\"" + vmIp + "\",\"vlbListenerList\":[{\"id\":\"ls-1\","
                + "\"protocol\":\"HTTP\",\"port\":8080,\"lbId\":\"lb-1\",\"lbName\":\"web\"}]}]";
        // The answer comes before the work is done: result 0 and a task ID, which waitForTask
        // polls until the task ends.
        JsonNode answer = call("IVmAdapter", "updateVmBindVlb", "{\"userID\":\"1\",\"appId\":\"" + STACK
                + "\",\"vmId\":\"" + vmId + "\",\"vmVisibleId\":\"web-1\",\"bindVlbList\":" + bind + "}", 200);
        assertEquals(0, answer.get("result").asInt());
        assertEquals(TaskCenterTaskStatus.SUCCESS, TestStacks.waitForTask(answer.get("taskId").asLong()).getStatus());

        JsonNode bound = call("IVLBService", "describeVmVlb", "{\"vmId\":\"" + vmId + "\"}", 200);
        assertEquals(vmIp, bound.get("ip").asText());
        assertEquals("ls-1", bound.get("vlbListenerList").get(0).get("id").asText());
        // The single bound VM leaves 99 of lb-1's 100 free bindings.
        assertEquals(99, call("IVLBService", "getAvaliableNumInVlb", "\"lb-1\"", 200).get("avaliableBindVmNum")
                .asInt());
        assertEquals("SUCCESS", TestDatabase.sql("select status from app_log where applicationid = ?", STACK));
        // The English description names the visible VM ID and the bound load balancer, and leaves
        // the unbind part empty because nothing was removed.
        assertEquals("Modify VM: web-1, bind LB: web, unbind LB: ",
                TestDatabase.sql("select descriptionen from app_log where applicationid = ?", STACK));

        // Missing fields get HTTP 200 with result 5100001, whereas an application that is not
        // stored makes the call fail with 500.
        assertEquals(5100001, call("IVmAdapter", "updateVmBindVlb", "{\"vmId\":\"" + vmId + "\"}", 200)
                .get("result").asInt());
        assertTrue(call("IVmAdapter", "updateVmBindVlb", "{\"appId\":\"stack-none\",\"vmId\":\"" + vmId + "\"}",
                500).toString().contains("4820015"));
    }

    private static JsonNode call(String service, String method, String json, int status) throws Exception
    {
        // status is the HTTP code that the call must answer.
        return ServiceCall.post(service, method, json).expect(status).body;
    }
}
