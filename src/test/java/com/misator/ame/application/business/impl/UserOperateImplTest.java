/*
 * Tests listing a user's applications, handing one to another user, and sharing out a deleted
 * user's applications. Stacks are written straight into the engine's database through the stack
 * DAO instead of being deployed, and every check reads the applications back through the
 * getUserInstance call of IApplicationService. The two tests use different user names and stack
 * ids, so the sets one compares are not touched by the other even though the engine and database
 * are shared.
 */
package com.misator.ame.application.business.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misator.ame.ServiceCall;
import com.misator.ame.TestEngine;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.deployment.itfc.stack.model.data.InstanceUserInfo;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.extern.irm.rpool.memory.IrmStore;
import com.misator.extern.irm.rpool.vm.model.request.AddAppRequest;
import com.misator.extern.irm.rpool.vm.model.request.ApplyVmRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * The applications of a user: listed, handed to another user, and taken from a deleted user.
 */
public class UserOperateImplTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        // Starts the engine once for both tests; the DAO and the service calls need it.
        TestEngine.start();
    }

    /**
     * stores a running application of the organization, made by the first user and used by all
     */
    private static void stack(String id, String org, String... users) throws Exception
    {
        // The first user in the list becomes the creator, so at least one user must be given or
        // users[0] throws.
        StackInfo stack = new StackInfo("2026-12-01 10:00:00", null, id, "name-" + id);
        stack.setOrgID(org);
        stack.setUserID(users[0]);
        stack.setStackStatus(StackStatus.RUNNING);
        stack.setResourcePic("app.png");
        List<InstanceUserInfo> instanceUsers = new ArrayList<InstanceUserInfo>();
        // Each user, the creator too, is recorded as a user of the instance.
        for (String user : users)
        {
            instanceUsers.add(new InstanceUserInfo(user, id));
        }
        stack.setInstanceUser(instanceUsers);
        DaoFactory.getDaoObject(StackDaoImpl.class).insert(stack, "{}");
    }

    private static ServiceCall call(String method, String json) throws Exception
    {
        return ServiceCall.post("IApplicationService", method, json);
    }

    private static Set<String> instancesOf(String user) throws Exception
    {
        // The user id is passed as a quoted JSON string, not an object.
        ServiceCall listed = call("getUserInstance", "'" + user + "'");
        assertEquals(listed.toString(), 200, listed.status);
        Set<String> ids = new TreeSet<String>();
        // A sorted set lets the tests compare with Set.of whatever order the service returns.
        listed.body.get("instanceList").forEach(instance -> ids.add(instance.get("instanceID").asText()));
        // Guards against duplicates, which the set would otherwise hide.
        assertEquals(listed.toString(), ids.size(), listed.body.get("instanceList").size());
        return ids;
    }

    @Test
    public void anApplicationIsHandedWithItsVmsToAnotherUser() throws Exception
    {
        stack("t1", "org-t", "owner", "helper");
        // The application and its VM are also registered with the resource manager under the
        // owner, so the transfer has a VM whose owner it can change.
        AddAppRequest app = new AddAppRequest();
        app.setId("t1");
        app.setName("name-t1");
        app.setTenantID("owner");
        RemoteInstFactory.getVMServiceInst().addApp(app);
        ApplyVmRequest apply = new ApplyVmRequest();
        apply.setAppId("t1");
        apply.setUserId("owner");
        apply.setVmNuber(1);
        apply.setVmTelmplateId("vmtemplate-linux-1");
        String vm = RemoteInstFactory.getVMServiceInst().applyVm(apply).getVmInfo().keySet().iterator().next();
        assertEquals(Set.of("t1"), instancesOf("owner"));

        ServiceCall transferred = call("transferApplication",
                "{'userID':'owner','instanceNum':'t1','transferUserId':'heir'}");
        assertEquals(transferred.toString(), 200, transferred.status);
        // The helper, a second user of the instance, loses it too; only the new user keeps it.
        assertEquals(Set.of("t1"), instancesOf("heir"));
        assertEquals(Set.of(), instancesOf("owner"));
        assertEquals(Set.of(), instancesOf("helper"));
        // The transfer also reaches the resource manager, which now records the VM under the new
        // user.
        assertEquals("heir", IrmStore.vm(vm).userId);

        ServiceCall unknown = call("transferApplication", "{'userID':'owner','instanceNum':'none','transferUserId':'heir'}");
        assertEquals(500, unknown.status);
        assertTrue(unknown.toString(), unknown.at("/error").contains("4820015"));
        assertEquals(500, call("getUserInstance", "''").status);
    }

    @Test
    public void theApplicationsOfADeletedUserGoToTheUserOfTheirOrganization() throws Exception
    {
        // d1 is made by the leaver alone, d2 by stayer with the leaver as a user, and d3 by
        // another user in a different organization.
        stack("d1", "org-d", "leaver");
        stack("d2", "org-d", "stayer", "leaver");
        stack("d3", "org-e", "other", "leaver");
        assertEquals(Set.of("d1", "d2", "d3"), instancesOf("leaver"));

        ServiceCall deleted = call("deleteUser", "{'deleteUserId':'leaver','orgIds':[{'orgID':'org-d','userID':'heir2'}]}");
        assertEquals(deleted.toString(), 200, deleted.status);
        // only the organization named loses him
        assertEquals(Set.of("d3"), instancesOf("leaver"));
        // Only d1, which the leaver made, goes to the heir; d2 stays with its creator and is not
        // handed over.
        assertEquals(Set.of("d1"), instancesOf("heir2"));
        assertEquals(Set.of("d2"), instancesOf("stayer"));
        assertEquals("heir2", new StackDaoImpl().selectByStackID("d1").getUserID());

        // Without orgIds the call is refused.
        assertEquals(500, call("deleteUser", "{'deleteUserId':'leaver'}").status);
    }
}
