/*
 * Drives the scaling group inner service through creation, stop, start and deletion, then through
 * its error codes for bad templates, unknown groups, timed-out waits and a stack under update.
 * Setup starts the stack fixture, stores STACK as running, registers its network and port group
 * pg-101, and builds the service shared by all tests. Each test builds a fresh environment holding
 * VM template vm-phy-1 and creates its own group through create and group. It then checks the
 * state through the service's lookups and through status, which queries the scaling service
 * directly. expect runs a call that must throw StackException and checks its code and parameters.
 */
package com.misator.ame.scalinggroup.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.huawei.goku.driver.virtualres.business.portgroup.model.PortGroup;
import com.misator.ame.TestStacks;
import com.misator.ame.TestDatabase;
import com.misator.ame.TestVms;
import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.business.model.ResourceCreateInfo;
import com.misator.ame.common.constants.JsonNode;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.scaling.itfc.request.GetScalingGroupStatusRequest;
import com.misator.ame.scaling.itfc.request.UpdateGroupStatusRequest;
import com.misator.ame.scalinggroup.itfc.IScalingGroupInnerService;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.user.business.model.UserInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scaling group resource as the stack life cycle drives it: created from the template's
 * GM::ScalingGroup with its VM template, started, stopped and deleted on the scaling service.
 */
public class ScalingGroupInnerServiceImplTest
{
    private static final String STACK = "stack-sg";

    /**
     * One SCALE_OUT policy at CPU above 80; creationFailuresAreReported swaps SCALE_OUT for GROW
     * to get an action the service refuses.
     */
    private static final String POLICY = "{\"Name\":\"grow\",\"MetricCondition\":{\"StatisticsPeriod\":5,"
            + "\"CollectionTimes\":3,\"Configurations\":[{\"MetricType\":\"CPU_USAGE\",\"MetricValue\":80,"
            + "\"CompareOperator\":\"GREATER_THAN\",\"StatisticType\":\"AVERAGE\"}]},\"Action\":{\"ActionType\":"
            + "\"SCALE_OUT\",\"AdjustStep\":{\"StepType\":\"CHANGE_IN_CAPACITY\",\"StepValue\":1},\"CoolDown\":5}}";

    /**
     * Built once in start and shared by every test; each test uses its own physical ids (sg-1,
     * sg-2, sg-3).
     */
    private static IScalingGroupInnerService service;

    @BeforeClass
    public static void start() throws Exception
    {
        TestStacks.start();
        TestStacks.store(STACK, "web-sg", "org-sg", "1", StackStatus.RUNNING);
        PortGroup network = new PortGroup();
        network.setId("101");
        TestVms.app(STACK, "web-sg", "1", network);
        // The VM template's NIC names pg-101 as its NetworkID; this row ties that id to network
        // instance 101 named net.
        TestDatabase.sql("insert into ame_portgroup (portgroupid, portgroupinstanceid, portgroupname) values (?, ?, ?)",
                "pg-101", "101", "net");
        service = InternalServiceFactory.newService(IScalingGroupInnerService.class);
    }

    @Test
    public void aGroupIsCreatedStoppedStartedAndDeleted() throws Exception
    {
        StackEnvironment env = environment();
        // Group sg1 with 2 desired instances and the one policy.
        create(env, "sg-1", "sg1", 2, "[" + POLICY + "]");
        assertEquals(1, service.getCountsByResourceId("sg-1"));
        assertEquals("sg1", service.selectByPhysicalID(STACK, "sg-1").getStackResourceName());
        // The key matches the "Resources." + phyId that create builds.
        List<StackResourceInfo> byKey = service.getResourceByKey(STACK, null, "Resources.sg-1");
        assertEquals(1, byKey.size());
        assertEquals("sg-1", byKey.get(0).getPhysicalResourceID());
        // The row is CREATE_COMPLETE as soon as create has returned.
        assertEquals(StackResourceStatus.CREATE_COMPLETE, byKey.get(0).getResourceStatus());

        // Stop then start, with status read from the scaling service each time: "stoped", then
        // "running".
        service.stop("sg-1", env);
        assertEquals("stoped", status("sg-1"));
        service.start("sg-1", env);
        assertEquals("running", status("sg-1"));
        // 0 means allowed while the stack is not being updated.
        assertEquals(0, service.isScalingCanStop(Arrays.asList("sg-1")).getResult());
        assertEquals(0, service.isScalingCanDel(Arrays.asList("sg-1")).getResult());

        // Once deleted, the scaling service no longer reports a status for the group.
        service.delete("sg-1", env, false, false);
        assertNull(status("sg-1"));
        assertEquals(0, service.getCountsByResourceId("sg-1"));
        assertNull(service.selectByPhysicalID(STACK, "sg-1"));
    }

    @Test
    public void creationFailuresAreReported() throws Exception
    {
        StackEnvironment env = environment();
        // VmTemplateID vm-unknown is not in the environment's VM map, so create fails with
        // 5100002.
        JSONObject noVm = group("sg1", 2, "[]");
        noVm.getJSONObject("Properties").put("VmTemplateID", "vm-unknown");
        expect(5100002, null, () -> service.create(new ResourceCreateInfo(noVm, env, "Resources.sg-2", "sg-2", false)));
        // The unknown action type GROW gives the same code 5100002.
        expect(5100002, null, () -> create(env, "sg-2", "sg1", 2, "[" + POLICY.replace("SCALE_OUT", "GROW") + "]"));
        // The scaling service refuses more instances than the group may have.
        expect(5102803, new String[] {"big"}, () -> create(env, "sg-2", "big", 9, "[]"));
        // None of the failed attempts left a row for sg-2.
        assertEquals(0, service.getCountsByResourceId("sg-2"));
        // A null physical id gives 5100001.
        expect(5100001, null, () -> service.create(new ResourceCreateInfo(group("sg1", 2, "[]"), env, "Resources.sg-2",
                null, false)));
    }

    /**
     * The engine waits for a start or stop for as long as the settings allow (polling every ten
     * seconds); a wait that is allowed no poll at all ends as timed out at once.
     */
    @Test
    public void startAndStopFailuresAreReported() throws Exception
    {
        StackEnvironment env = environment();
        create(env, "sg-3", "sg3", 1, "[]");
        try
        {
            // Set inside try so that finally clears them even when an assertion fails, and later
            // tests wait with the default timeouts.
            System.setProperty("max_query_stop_sg_timeout", "-10000");
            System.setProperty("max_query_start_sg_timeout", "-10000");
            expect(5102807, new String[] {"sg3"}, () -> service.stop("sg-3", env));
            expect(5102806, new String[] {"sg3"}, () -> service.start("sg-3", env));
        }
        finally
        {
            System.clearProperty("max_query_stop_sg_timeout");
            System.clearProperty("max_query_start_sg_timeout");
        }
        // An unknown id fails stop with 5102801 and start with 5102800, each with the id itself as
        // parameter.
        expect(5102801, new String[] {"sg-unknown"}, () -> service.stop("sg-unknown", env));
        expect(5102800, new String[] {"sg-unknown"}, () -> service.start("sg-unknown", env));
        // An empty id is refused with 5100001.
        expect(5100001, null, () -> service.stop("", env));

        // While the stack is being changed the scaling service refuses to stop or delete its groups.
        UpdateGroupStatusRequest updating = new UpdateGroupStatusRequest();
        // The status is set for the whole application STACK, which covers sg-3.
        updating.setAppID(STACK);
        updating.setStatus(StackResourceStatus.UPDATE_IN_PROGRESS.getValue());
        RemoteInstFactory.getScalingInst().updateGroupStatus(updating);
        // The checks answer 5102801 for stop and 5102802 for delete with the group name sg3 as
        // parameter, while stop and delete throw with the id sg-3.
        assertEquals(5102801, service.isScalingCanStop(Arrays.asList("sg-3")).getResult());
        assertArrayEquals(new String[] {"sg3"}, service.isScalingCanDel(Arrays.asList("sg-3")).getParams());
        assertEquals(5102802, service.isScalingCanDel(Arrays.asList("sg-3")).getResult());
        expect(5102801, new String[] {"sg-3"}, () -> service.stop("sg-3", env));
        expect(5102802, new String[] {"sg-3"}, () -> service.delete("sg-3", env, false, false));
        // A null list gives 5100001; an empty list passes with 0.
        assertEquals(5100001, service.isScalingCanDel(null).getResult());
        assertEquals(0, service.isScalingCanStop(Collections.<String>emptyList()).getResult());
    }

    /**
     * Like Runnable but may throw checked exceptions, so lambdas can wrap create, start, stop and
     * delete.
     */
    private interface Call
    {
        void run() throws Exception;
    }

    /**
     * Asserts that call throws StackException with this code and, when params is non-null, these
     * parameters; when call succeeds, the AssertionError from fail is not caught and fails the
     * test.
     */
    private static void expect(int code, String[] params, Call call) throws Exception
    {
        try
        {
            call.run();
            fail("expected " + code);
        }
        catch (StackException e)
        {
            assertEquals(e.getMessage(), code, e.getErrorCode());
            if (params != null)
            {
                assertArrayEquals(params, e.getParams());
            }
        }
    }

    private static String status(String groupId)
    {
        // Queried as user "1"; the status text is null once the group is unknown to the scaling
        // service.
        GetScalingGroupStatusRequest request = new GetScalingGroupStatusRequest("1");
        request.setGroupId(groupId);
        return RemoteInstFactory.getScalingInst().getScalingGroupStatus(request).getResStatus();
    }

    /**
     * The stack's state when it comes to its scaling group: its VM template (phyID vm-phy-1, the
     * NIC "nic0" its main NIC) is kept in memory for the group.
     */
    private static StackEnvironment environment()
    {
        StackEnvironment env = new StackEnvironment();
        env.setStackId(STACK);
        env.setStackName("web-sg");
        env.setVdcID("1");
        env.setUserInfo(new UserInfo("1", "admin"));
        // Template vm1 has nic0 as its main NIC.
        env.setMainNics(Collections.singletonMap("vm1", "nic0"));
        JSONObject vm = JSONObject.fromObject("{\"Type\":\"GM::VmTemplate\",\"Properties\":{\"Name\":\"vm1\","
                + "\"CPU\":\"1\",\"Memory\":\"512\",\"OSType\":\"Linux\",\"ComputerName\":\"vm1\","
                + "\"VmTemplateID\":\"vmtemplate-linux-1\","
                + "\"Nics\":[{\"Name\":\"nic0\",\"NetworkID\":\"pg-101\",\"Vlb\":\"false\"}]}}");
        // Stored under vm-phy-1, the VmTemplateID that group writes into every group.
        env.getVmToSGMap().put("vm-phy-1", new TemplateResource("GM::VmTemplate", null, new JsonNode("vm1", vm), null,
                "Resources.vm1"));
        return env;
    }

    /**
     * Min 1, max 4, cooldown 5 and VM template vm-phy-1 are fixed; the name, desired count and
     * policies JSON vary. The values are joined in unescaped.
     */
    private static JSONObject group(String name, int desired, String policies)
    {
        return JSONObject.fromObject("{\"Type\":\"GM::ScalingGroup\",\"Properties\":{\"Name\":\"" + name
                + "\",\"MinSize\":1,\"MaxSize\":4,\"DesiredCapacity\":" + desired + ",\"Cooldown\":5,"
                + "\"VmTemplateID\":\"vm-phy-1\",\"ScalingPolicies\":" + policies + "}}");
    }

    private static void create(StackEnvironment env, String phyId, String name, int desired, String policies)
        throws StackException
    {
        // Template key is "Resources." + phyId, and create must return phyId; a StackException
        // propagates, so expect can catch it.
        assertEquals(phyId, service.create(new ResourceCreateInfo(group(name, desired, policies), env,
                "Resources." + phyId, phyId, false)));
    }
}
