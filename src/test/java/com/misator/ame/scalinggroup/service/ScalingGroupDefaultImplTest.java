/*
 * Exercises the scaling group service as HTTP posts to IScalingGroupService, checking the JSON it
 * answers and the codes inside failing responses. Class setup starts the engine and registers
 * stack-sgs with its network. It inserts the port group row pg-101 named by the VM template's NIC.
 * It then creates group sg-web through the inner service, with an environment holding the VM
 * template, main NIC and listener map. All tests share that one group. Every check goes through
 * the helpers: call posts and asserts the HTTP status, describe reads the group listing, and
 * policy finds one policy by name.
 */
package com.misator.ame.scalinggroup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.goku.driver.virtualres.business.portgroup.model.PortGroup;
import com.misator.ame.ServiceCall;
import com.misator.ame.TestEngine;
import com.misator.ame.TestDatabase;
import com.misator.ame.TestVms;
import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.business.model.ResourceCreateInfo;
import com.misator.ame.common.constants.JsonNode;
import com.misator.ame.scalinggroup.itfc.IScalingGroupInnerService;
import com.misator.ame.user.business.model.UserInfo;
import com.misator.ame.vlb.model.VLBListener;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scaling group service over HTTP, as the portal calls it, on the group sg-web of the stack
 * stack-sgs: 1 to 4 instances (2 wanted), one policy "grow", and the NIC 0 of its instances bound
 * to the listener ls-1 of the load balancer lb-1.
 */
public class ScalingGroupDefaultImplTest
{
    /**
     * Parses every response body and serialises listener lists into request bodies.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Group fragment spliced into the request JSON that the tests build by string concatenation.
     */
    private static final String GROUP = "\"groupId\":\"sg-web\"";

    @BeforeClass
    public static void start() throws Exception
    {
        TestEngine.start();
        PortGroup network = new PortGroup();
        network.setId("101");
        TestVms.app("stack-sgs", "web-sgs", "1", network);
        // The NIC below names pg-101 as its NetworkID; this row ties that id to network instance
        // 101 named net.
        TestDatabase.sql("insert into ame_portgroup (portgroupid, portgroupinstanceid, portgroupname) values (?, ?, ?)",
                "pg-101", "101", "net");
        StackEnvironment env = new StackEnvironment();
        env.setStackId("stack-sgs");
        env.setUserInfo(new UserInfo("1", "admin"));
        // Template web has nic0 as its main NIC; describe later reports it as NIC index "0".
        env.setMainNics(Collections.singletonMap("web", "nic0"));
        // Listeners keyed by the NIC's Vlb value lb-web; the listener test expects ls-1 as the
        // first binding of NIC 0.
        env.setVlbListeners(Collections.singletonMap("lb-web", listeners("ls-1")));
        JSONObject vm = JSONObject.fromObject("{\"Type\":\"GM::VmTemplate\",\"Properties\":{\"Name\":\"web\","
                + "\"CPU\":\"1\",\"Memory\":\"512\",\"OSType\":\"Linux\",\"ComputerName\":\"web\","
                + "\"VmTemplateID\":\"vmtemplate-linux-1\","
                + "\"Nics\":[{\"Name\":\"nic0\",\"NetworkID\":\"pg-101\",\"Vlb\":\"lb-web\"}]}}");
        // Stored under physical id vm-web, the VmTemplateID the group below refers to.
        env.getVmToSGMap().put("vm-web", new TemplateResource("GM::VmTemplate", null, new JsonNode("web", vm), null,
                "Resources.web"));
        // Group web: 1 to 4 instances, 2 wanted, cooldown 5, and one SCALE_OUT policy at CPU above
        // 80.
        JSONObject group = JSONObject.fromObject("{\"Type\":\"GM::ScalingGroup\",\"Properties\":{\"Name\":\"web\","
                + "\"MinSize\":1,\"MaxSize\":4,\"DesiredCapacity\":2,\"Cooldown\":5,\"VmTemplateID\":\"vm-web\","
                + "\"ScalingPolicies\":[{\"Name\":\"grow\",\"MetricCondition\":{\"StatisticsPeriod\":5,"
                + "\"CollectionTimes\":3,\"Configurations\":[{\"MetricType\":\"CPU_USAGE\",\"MetricValue\":80,"
                + "\"CompareOperator\":\"GREATER_THAN\",\"StatisticType\":\"AVERAGE\"}]},\"Action\":{\"ActionType\":"
                + "\"SCALE_OUT\",\"AdjustStep\":{\"StepType\":\"CHANGE_IN_CAPACITY\",\"StepValue\":1},\"CoolDown\":5}}]}}");
        // Created in setup, so a failure here fails every test of the class.
        InternalServiceFactory.newService(IScalingGroupInnerService.class)
                .create(new ResourceCreateInfo(group, env, "Resources.sg", "sg-web", false));
    }

    @Test
    public void groupsAreDescribedAndUpdated() throws Exception
    {
        // Desired 2 from the template, and 2 reported running.
        com.fasterxml.jackson.databind.JsonNode group = describe().get("autoScalingGroups").get(0);
        assertEquals("web", group.get("name").asText());
        assertEquals(2, group.get("desireValue").asInt());
        assertEquals(2, group.get("vmRunning").asInt());
        // NIC indexes come back as strings, nic0 as "0".
        assertEquals("[\"0\"]", group.get("nics").toString());
        com.fasterxml.jackson.databind.JsonNode policy = group.get("policies").get(0);
        assertEquals("grow", policy.get("policyName").asText());
        assertEquals("SCALE_OUT", policy.get("actionType").asText());
        assertEquals(5, policy.get("statisticsPeriod").asInt());
        assertEquals(3, policy.get("collectTimes").asInt());
        assertEquals("GREATER_THAN", policy.get("metricInfos").get(0).get("comparisonOperator").asText());
        // policyBody is a JSON string inside the answer, with camel-case keys, so it is parsed a
        // second time.
        JSONObject body = JSONObject.fromObject(policy.get("policyBody").asText());
        assertEquals(5, body.getInt("statisticsPeriod"));
        assertEquals("CPU_USAGE", body.getJSONArray("configurations").getJSONObject(0).getString("metricType"));

        // A valid update, min 2 ≤ desired 3 ≤ max 5; afterwards vmTotal follows the new desired
        // value of 3.
        call("updateScalingGroup", "{\"userID\":\"1\",\"groupID\":\"sg-web\",\"groupName\":\"web2\",\"groupDesc\":"
                + "\"front\",\"minSize\":2,\"maxSize\":5,\"desireValue\":3,\"coolDown\":10}", 200);
        group = describe().get("autoScalingGroups").get(0);
        assertEquals("web2", group.get("name").asText());
        assertEquals("front", group.get("description").asText());
        assertEquals(3, group.get("vmTotal").asInt());
        assertEquals(10, group.get("coolDown").asInt());

        // Desired 3 above max 2 is refused with HTTP 500; only the code 5101205 in the body is
        // checked, not the message.
        assertTrue(call("updateScalingGroup", "{\"groupID\":\"sg-web\",\"minSize\":1,\"maxSize\":2,\"desireValue\":3}",
                500).contains("5101205"));
        // An unknown group is answered with status 500 and code 4820005.
        assertTrue(call("describeScalingGroupResourceInfo", "{\"groupId\":\"sg-none\"}", 500).contains("4820005"));
    }

    @Test
    public void policiesAreCreatedStoppedUpdatedStartedAndDeleted() throws Exception
    {
        // The policy is a JSON string inside the request's JSON, so its quotes are escaped twice,
        // once for Java and once for the outer JSON; it scales in when CPU is below 10.
        String body = "{\\\"name\\\":\\\"shrink\\\",\\\"coolDown\\\":5,\\\"actionType\\\":\\\"SCALE_IN\\\","
                + "\\\"stepType\\\":\\\"CHANGE_IN_CAPACITY\\\",\\\"stepValue\\\":1,\\\"statisticsPeriod\\\":5,"
                + "\\\"collectionTimes\\\":3,\\\"configurations\\\":[{\\\"metricType\\\":\\\"CPU_USAGE\\\","
                + "\\\"statisticType\\\":\\\"AVERAGE\\\",\\\"compareOperator\\\":\\\"LESS_THAN\\\",\\\"metricValue\\\":10}]}";
        // The policyId from the answer is what every later call in this test uses.
        String created = call("createScalingPolicy", "{" + GROUP + ",\"policyBody\":\"" + body + "\"}", 200);
        String policyId = JSON.readTree(created).get("policyId").asText();
        // Stop, start and delete each take a list of policy ids.
        String ids = "{\"policyIds\":[\"" + policyId + "\"]}";
        call("stopScalingPolicyResource", ids, 200);
        assertEquals("DISABLED", policy("shrink").get("status").asText());

        // Keeps the status DISABLED and, by replacing text in the body, renames the policy to
        // shrink2 and raises the threshold from 10 (":10}") to 20; the policy id stays the same.
        call("updateScalingPolicy", "{\"policyId\":\"" + policyId + "\",\"policyStatus\":\"DISABLED\",\"policyBody\":\""
                + body.replace("shrink", "shrink2").replace(":10}", ":20}") + "\"}", 200);
        com.fasterxml.jackson.databind.JsonNode updated = policy("shrink2");
        assertEquals(policyId, updated.get("policyId").asText());
        assertEquals(20, updated.get("metricInfos").get(0).get("metricValue").asInt());
        call("startScalingPolicyResource", ids, 200);
        assertEquals("ENABLED", policy("shrink2").get("status").asText());
        // After the delete only the policy created with the group remains, so the count is 1.
        call("deleteScalingPolicy", ids, 200);
        assertEquals(1, describe().get("autoScalingGroups").get(0).get("policies").size());

        // The policy service's own code comes back: a threshold above 100 %, a policy that is gone.
        assertTrue(call("createScalingPolicy", "{" + GROUP + ",\"policyBody\":\"" + body.replace(":10}", ":200}") + "\"}",
                500).contains("5100002"));
        // The deleted id can no longer be started: 5100003.
        assertTrue(call("startScalingPolicyResource", ids, 500).contains("5100003"));
        // PAUSED is not an accepted status; the 500 body names IllegalArgumentException instead of
        // a service code.
        assertTrue(call("updateScalingPolicy", "{\"policyId\":\"" + policyId + "\",\"policyStatus\":\"PAUSED\","
                + "\"policyBody\":\"" + body + "\"}", 500).contains("IllegalArgumentException"));
    }

    @Test
    public void listenersOfAGroupNicAreDescribedAndUpdated() throws Exception
    {
        // Request fragment for NIC 0 of sg-web, left unclosed so each use adds fields and the
        // closing brace.
        String nic = "{" + GROUP + ",\"nicKey\":\"0\"";
        assertEquals("ls-1", call(nic + "}").get(0).get("id").asText());

        String ls2 = JSON.writeValueAsString(listeners("ls-2"));
        // Result 0 means the new list was taken; the binding then reads ls-2.
        assertEquals(0, JSON.readTree(call("updateScalingBindVlb", nic + ",\"vlbListenerList\":" + ls2 + "}", 200))
                .get("result").asInt());
        assertEquals("ls-2", call(nic + "}").get(0).get("id").asText());
        // NIC key "7" is not a NIC of the group, yet the answer is HTTP 200, with 5100002 in
        // result.
        assertEquals(5100002, JSON.readTree(call("updateScalingBindVlb", "{" + GROUP + ",\"nicKey\":\"7\","
                + "\"vlbListenerList\":[]}", 200)).get("result").asInt());
        // An empty list removes the binding; nicBindInfoList then comes back as JSON null rather
        // than an empty array.
        call("updateScalingBindVlb", nic + ",\"vlbListenerList\":[]}", 200);
        assertTrue(call(nic + "}").isNull());
    }

    /**
     * One HTTP listener on port 8080 of load balancer lb-1, in a fixed-size list.
     */
    private static List<VLBListener> listeners(String id)
    {
        VLBListener listener = new VLBListener();
        listener.setId(id);
        listener.setLbId("lb-1");
        listener.setLbName("web");
        listener.setProtocol("HTTP");
        listener.setPort(8080);
        return Arrays.asList(listener);
    }

    private static com.fasterxml.jackson.databind.JsonNode describe() throws Exception
    {
        // Asks for group sg-web of stack-sgs and expects HTTP 200.
        return JSON.readTree(call("describeScalingGroupResourceInfo", "{\"appID\":\"stack-sgs\"," + GROUP + "}", 200));
    }

    private static com.fasterxml.jackson.databind.JsonNode policy(String name) throws Exception
    {
        // Linear search by policyName in the first group; when no policy matches, it throws
        // AssertionError instead of returning null, so the test fails right here.
        for (com.fasterxml.jackson.databind.JsonNode policy : describe().get("autoScalingGroups").get(0).get("policies"))
        {
            if (name.equals(policy.get("policyName").asText()))
            {
                return policy;
            }
        }
        throw new AssertionError("no policy " + name);
    }

    /**
     * The listeners that describeSGBindVlbListenerInfo gives for the request.
     */
    private static com.fasterxml.jackson.databind.JsonNode call(String request) throws Exception
    {
        // Expects HTTP 200 and returns the nicBindInfoList node, which is JSON null once no
        // listener is bound.
        return JSON.readTree(call("describeSGBindVlbListenerInfo", request, 200)).get("nicBindInfoList");
    }

    private static String call(String method, String json, int status) throws Exception
    {
        // Asserts the HTTP status before handing back the body text; on 500 that text is the error
        // body, which the tests search for a code.
        return ServiceCall.post("IScalingGroupService", method, json).expect(status).text;
    }
}
