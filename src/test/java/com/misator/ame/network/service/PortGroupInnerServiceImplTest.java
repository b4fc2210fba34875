/*
 * Drives the port group service through one full life cycle and through its refusals, against an
 * engine started once for the class. The class setup registers a port group with the VM fixture,
 * stores a running stack, and builds the environment and service that both tests share. The
 * life-cycle test creates pg-1 and inserts its relation row. It then checks lookups, attributes,
 * topology and deletion in that order, because each step reads what the earlier steps stored. The
 * refusal test sends bad networks through network and expect, which build the GM::Network JSON and
 * check the StackException code and parameters.
 */
package com.misator.ame.network.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.misator.ame.TestEngine;
import com.misator.ame.TestStacks;
import com.misator.ame.TestVms;
import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.model.UpdateStackResourceInfo;
import com.misator.ame.application.repository.StackResourceRelationDaoImpl;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.business.model.ResourceCreateInfo;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;
import com.misator.ame.deployment.itfc.model.ResourceAttribute;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.network.itfc.PortGroupInnerService;
import com.misator.ame.user.business.model.UserInfo;
import com.huawei.goku.driver.virtualres.business.portgroup.model.PortGroup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * The port group resource as the stack life cycle drives it: a GM::Network of the template names
 * a network that the resource manager has (the network "front" of VDC 1).
 */
public class PortGroupInnerServiceImplTest
{
    /**
     * Stack id under which setup stores the stack and which every lookup in the tests searches.
     */
    private static final String STACK = "stack-pg";

    /**
     * Built once in start and shared by both tests, so both act on the same stored data; each test
     * uses its own physical ids (pg-1, pg-2 to pg-4) to keep their rows apart.
     */
    private static PortGroupInnerService service;

    /**
     * Passed to every create, describe, getAttr and delete call: stack STACK, user "1" named
     * admin.
     */
    private static StackEnvironment env;

    /**
     * Read back from the PortGroup after TestVms.app rather than hard-coded, so the assertions
     * compare against the id the fixture holds ("1" as set here).
     */
    private static String networkId;

    @BeforeClass
    public static void start() throws Exception
    {
        // The engine must be up before any DAO or service call below.
        TestEngine.start();
        PortGroup portGroup = new PortGroup();
        portGroup.setId("1");
        TestVms.app("app-pg", "web", "1", portGroup);
        networkId = portGroup.getId();

        // The stack is stored as RUNNING before any resource is created under it.
        TestStacks.store(STACK, "web-pg", "org-pg", "1", StackStatus.RUNNING);
        env = new StackEnvironment();
        env.setStackId(STACK);
        env.setUserInfo(new UserInfo("1", "admin"));
        service = InternalServiceFactory.newService(PortGroupInnerService.class);
    }

    @Test
    public void aPortGroupIsCreatedDescribedAndDeleted() throws Exception
    {
        // create returns the physical id given in ResourceCreateInfo; the template key is net and
        // the network name is front.
        assertEquals("pg-1", service.create(new ResourceCreateInfo(network("net", "front", networkId), env,
                "Resources.net", "pg-1", false)));
        // Relation row that ties pg-1 to STACK under the resource name front; the count,
        // selectByPhysicalID and getResourceByKey checks below read it.
        DaoFactory.getDaoObject(StackResourceRelationDaoImpl.class)
                .insert(new UpdateStackResourceInfo("GM::Network", STACK, "pg-1", 1, "front"));
        assertEquals(1, service.getCountsByResourceId("pg-1"));
        assertEquals(networkId, service.getRidById("pg-1"));

        Map<String, String> attributes = new HashMap<String, String>();
        // Flattens the attribute list into a name-to-value map; if a name appeared twice, its last
        // value would win.
        for (ResourceAttribute attribute : service.describe("pg-1", env).getAttributes())
        {
            attributes.put(attribute.getName(), attribute.getValue());
        }
        assertEquals("front", attributes.get("Name"));
        assertEquals(networkId, attributes.get("NetworkID"));
        // describe gives no Description, yet getAttr below returns the template's "d" for the same
        // resource.
        assertNull(attributes.get("Description"));
        assertEquals("front", service.getAttr("pg-1", "Name", env));
        assertEquals("d", service.getAttr("pg-1", "Description", env));

        StackResourceInfo selected = service.selectByPhysicalID(STACK, "pg-1");
        assertEquals("front", selected.getStackResourceName());
        // A lookup by template key with a null second argument still finds the one row.
        List<StackResourceInfo> byKey = service.getResourceByKey(STACK, null, "Resources.net");
        assertEquals(1, byKey.size());
        assertEquals("pg-1", byKey.get(0).getPhysicalResourceID());
        assertEquals(1, service.getPortgroupDBInfoByApp(STACK).size());

        // Three edges: net to web, web to db, db to net.
        JSONArray connections = JSONArray.fromObject("[{\"From\":\"net\",\"To\":\"web\"},{\"From\":\"web\",\"To\":\"db\"},"
                + "{\"From\":\"db\",\"To\":\"net\"}]");
        Set<String> networkKeys = new HashSet<String>();
        Map<String, String> networkKeyById = new HashMap<String, String>();
        // Fills networkKeys and networkKeyById in place and takes edges out of connections: of the
        // three, only the two ending at net go, leaving web to db.
        Map<String, Object> topo = service.getResourceTopoInfo(Arrays.asList("pg-1"), connections, env, networkKeys,
                networkKeyById, null, null);
        // Topology entries are keyed by the template key "net", not by the physical id.
        JSONObject node = (JSONObject) topo.get("net");
        assertEquals(networkId, node.getString("NetworkId"));
        assertEquals("front", node.getString("Name"));
        assertEquals("INTERNAL", node.getString("NetworkType"));
        assertEquals("[{\"From\":\"web\",\"To\":\"db\"}]", connections.toString());
        assertEquals("net", networkKeyById.get(networkId));
        assertTrue(networkKeys.contains("net"));

        // After delete, the count, selectByPhysicalID and describe all show the port group gone.
        service.delete("pg-1", env, false, false);
        assertEquals(0, service.getCountsByResourceId("pg-1"));
        assertNull(service.selectByPhysicalID(STACK, "pg-1"));
        assertNull(service.describe("pg-1", env));
    }

    @Test
    public void networksThatCannotBeUsedAreRefused() throws Exception
    {
        // Network id "999" is unknown, so create fails with 5102809 and the template key "gone" as
        // the only parameter.
        expect(5102809, new String[] {"gone"}, network("gone", "gone", "999"), "pg-2");
        // Its row is kept, for the deployment to mark it failed.
        assertEquals(1, service.getCountsByResourceId("pg-2"));
        // A network id that is a name ("front") instead of a number gets 5100003.
        expect(5100003, null, network("text", "text", "front"), "pg-3");
        // With Properties.Name removed, create fails with 5100001 and, as the count of 0 shows,
        // leaves no row.
        JSONObject noName = network("none", "none", networkId);
        noName.getJSONObject("Properties").remove("Name");
        expect(5100001, null, noName, "pg-4");
        assertEquals(0, service.getCountsByResourceId("pg-4"));
        // getRidById throws rather than returning null when the port group has no row.
        try
        {
            service.getRidById("pg-4");
            fail("a port group that does not exist has no network");
        }
        catch (StackException e)
        {
            assertEquals(5100003, e.getErrorCode());
        }
    }

    /**
     * Runs create under template key Resources.net2 and asserts that it throws StackException with
     * this code; null params skips the parameter check. When create succeeds, the AssertionError
     * from fail is not caught here and fails the test.
     */
    private static void expect(int code, String[] params, JSONObject json, String phyId)
    {
        try
        {
            service.create(new ResourceCreateInfo(json, env, "Resources.net2", phyId, false));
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

    /**
     * Builds the GM::Network JSON with key as resource name, name as Properties.Name, the fixed
     * description "d" and id as NetworkID; the values are joined in unescaped, so none may contain
     * a quote.
     */
    private static JSONObject network(String key, String name, String id)
    {
        return JSONObject.fromObject("{\"Type\":\"GM::Network\",\"Name\":\"" + key + "\",\"Properties\":{\"Name\":\""
                + name + "\",\"Description\":\"d\",\"NetworkID\":\"" + id + "\"}}");
    }
}
