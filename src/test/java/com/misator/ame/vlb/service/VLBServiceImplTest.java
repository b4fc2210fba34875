/*
 * Drives IVLBService over HTTP with raw JSON strings, against load balancers that the
 * irm.loadbalancers property configures before the engine starts. start places one running VM of
 * app-vlb in VDC 1, plus an application in VDC 2 on port group 101, the network of lb-2. One test
 * reads listeners by VDC, by VPC and by search terms, along with lb-1's counts. The other binds
 * the VM to one existing and one missing listener through addVlbThreadPool and polls until the
 * work settles. It then unbinds and checks that the counts and records return to their starting
 * values.
 */
package com.misator.ame.vlb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.misator.ame.ServiceCall;
import com.misator.ame.TestEngine;
import com.misator.ame.TestVms;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.goku.driver.virtualres.business.portgroup.model.PortGroup;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The load balancer service over HTTP, as the portal and the other modules call it, against the
 * resource manager's load balancer lb-1 ("web", listeners ls-1 HTTP 8080 and ls-2 TCP 8443) on the
 * network of VDC 1, where one VM runs, and lb-2 ("db", listener ls-3) on the network of VDC 2.
 */
public class VLBServiceImplTest
{
    private static String vmId;

    private static String vmIp;

    @BeforeClass
    public static void start() throws Exception
    {
        // Each load balancer is id:name:network:listeners, with listeners separated by ";"; the
        // last number of a listener is the port reported (8080 for ls-1), and the networks are 1
        // and 101.
        System.setProperty("irm.loadbalancers", "lb-1:web:1:ls-1/HTTP/80/8080;ls-2/TCP/443/8443,lb-2:db:101:ls-3/HTTP/80/9090");
        // Short wait and query intervals keep the bind threads and the task-center polling quick
        // enough for the tests' timeouts.
        System.setProperty("wait_vlb_interval", "100");
        System.setProperty("taskcenter.query.interval", "200");
        // The properties are set above so that they are in place when the engine starts.
        TestEngine.start();
        TestVms vm = TestVms.running("app-vlb", "web", "1");
        vmId = vm.id;
        vmIp = vm.ip;
        PortGroup net1 = new PortGroup();
        // Port group 101 puts the VDC 2 application on lb-2's network, so VDC 2 sees ls-3.
        net1.setId("101");
        TestVms.app("app-vlb-2", "db", "2", net1);
    }

    @Test
    public void listenersAreDescribedByVdcOrVpcAndSearch() throws Exception
    {
        // VDC 1 gets both listeners of lb-1, with ls-1 first and its 8080 port.
        JsonNode all = call("describeVlb", "{\"vdcID\":\"1\"}");
        assertEquals(0, all.get("result").asInt());
        assertEquals(2, all.get("vlbListenerList").size());
        JsonNode first = all.get("vlbListenerList").get(0);
        assertEquals("ls-1", first.get("id").asText());
        assertEquals("lb-1", first.get("lbId").asText());
        assertEquals("web", first.get("lbName").asText());
        assertEquals(8080, first.get("port").asInt());
        JsonNode otherVdc = call("describeVlb", "{\"vdcID\":\"2\"}");
        assertEquals(1, otherVdc.get("vlbListenerList").size());
        assertEquals("ls-3", otherVdc.get("vlbListenerList").get(0).get("id").asText());

        // Search terms narrow a VPC's listeners: TCP leaves only ls-2, and port 8080 with the
        // partial name "we" matches ls-1.
        JsonNode tcp = call("describeVlb", "{\"vpcID\":\"1\",\"search\":{\"protocol\":\"TCP\"}}");
        assertEquals(1, tcp.get("vlbListenerList").size());
        assertEquals("ls-2", tcp.get("vlbListenerList").get(0).get("id").asText());
        JsonNode byPort = call("describeVlb", "{\"vpcID\":\"1\",\"search\":{\"port\":\"8080\",\"lbName\":\"we\"}}");
        assertEquals("ls-1", byPort.get("vlbListenerList").get(0).get("id").asText());
        JsonNode otherName = call("describeVlb", "{\"vpcID\":\"1\",\"search\":{\"lbName\":\"db\"}}");
        // No match gives a null list rather than an empty one.
        assertTrue(otherName.get("vlbListenerList").isNull());

        // A request with neither VDC nor VPC is refused with 5100001.
        assertEquals(5100001, call("describeVlb", "{}").get("result").asInt());
        // lb-1 has two listeners; an unknown load balancer gives zero counts rather than an error.
        JsonNode counts = call("getAvaliableNumInVlb", "\"lb-1\"");
        assertEquals(2, counts.get("listenerNum").asInt());
        JsonNode unknown = call("getAvaliableNumInVlb", "\"lb-9\"");
        assertEquals(0, unknown.get("listenerNum").asInt());
        assertEquals(0, unknown.get("avaliableBindVmNum").asInt());
    }

    /**
     * Binding goes through the thread of each listener, the resource manager and the task center's
     * callbacks; a listener that does not exist fails with the converted code and is left out of
     * the VM's description. Unbinding removes the bindings and their records, also of a listener
     * that is gone.
     */
    @Test
    public void ipsAreBoundAndUnbound() throws Exception
    {
        // ls-9 is given on lb-1 but is not configured, so its binding fails while the binding of
        // ls-1 completes.
        String listeners = "[{\"id\":\"ls-1\",\"protocol\":\"HTTP\",\"port\":8080,\"lbId\":\"lb-1\",\"lbName\":\"web\"},"
                + "{\"id\":\"ls-9\",\"protocol\":\"HTTP\",\"port\":9090,\"lbId\":\"lb-1\",\"lbName\":\"web\"}]";
        String bindInfo = "[{\"vmId\":\"" + vmId + "\",\"ip\":\"" + vmIp + "\",\"vlbListenerList\":" + listeners + "}]";
        // The body is the argument list [vmId, bind info, action]; binding is reported true right
        // after the call, and waitUntilSettled then waits for that to clear.
        call("addVlbThreadPool", "[\"" + vmId + "\"," + bindInfo + ",\"BIND\"]");
        assertTrue(call("isVMBindingVLB", quoted(vmId)).get("binding").asBoolean());
        waitUntilSettled();

        // One listener ends CREATE_COMPLETE and the other CREATE_FAILED, and both statuses are
        // kept for the VM.
        JsonNode statuses = call("getListenerStatusByVmIds", "[" + quoted(vmId) + "]");
        assertTrue(statuses.toString(), statuses.toString().contains("CREATE_COMPLETE"));
        assertTrue(statuses.toString(), statuses.toString().contains("CREATE_FAILED"));
        JsonNode described = call("describeVmVlb", "{\"vmId\":" + quoted(vmId) + "}");
        assertEquals(vmIp, described.get("ip").asText());
        assertEquals(1, described.get("vlbListenerList").size());
        assertEquals("ls-1", described.get("vlbListenerList").get(0).get("id").asText());
        // One bound VM takes lb-1 from 100 free bindings to 99, while the failed ls-9 appears
        // neither in the description nor in the count.
        assertEquals(99, call("getAvaliableNumInVlb", "\"lb-1\"").get("avaliableBindVmNum").asInt());
        // Records exist for both attempted bindings, keyed by the VM ID.
        assertEquals(2, call("getIPBindInfoFromDbByVmId", quoted(vmId)).get(vmId).size());

        call("addVlbThreadPool", "[\"" + vmId + "\"," + bindInfo + ",\"UNBIND\"]");
        waitUntilSettled();
        // After unbinding, no status and no record is left, ls-9's included, and the free count is
        // back to 100.
        assertEquals(0, call("getListenerStatusByVmIds", "[" + quoted(vmId) + "]").size());
        assertTrue(call("getIPBindInfoFromDbByVmId", quoted(vmId)).isNull());
        assertEquals(100, call("getAvaliableNumInVlb", "\"lb-1\"").get("avaliableBindVmNum").asInt());

        // An empty VM ID, or a request with none, is refused with 5100001.
        assertEquals(5100001, call("isVMBindingVLB", "\"\"").get("result").asInt());
        assertEquals(5100001, call("describeVmVlb", "{}").get("result").asInt());
    }

    private static void waitUntilSettled() throws Exception
    {
        // Polls every half second for up to 90 seconds while isVMBindingVLB is true, and fails
        // once the deadline passes with binding still reported.
        long end = System.currentTimeMillis() + 90000;
        while (call("isVMBindingVLB", quoted(vmId)).get("binding").asBoolean())
        {
            assertFalse("the bindings of " + vmId + " did not settle", System.currentTimeMillis() > end);
            Thread.sleep(500);
        }
    }

    private static String quoted(String text)
    {
        // Wraps the text in quotes without escaping anything inside it.
        return "\"" + text + "\"";
    }

    private static JsonNode call(String method, String json) throws Exception
    {
        // Every call must answer HTTP 200, including those whose result is an error code.
        return ServiceCall.post("IVLBService", method, json).expect(200).body;
    }
}
