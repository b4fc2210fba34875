/*
 * Creates the test database, gets the inner ISO service the way other modules get it, and records
 * four ISOs with IDs 1 to 4 and fixed creators and orgs. One test changes the creator of ISO 4.
 * The other removes the creator of ISOs 1 to 3 and hands their ISOs over. Because they touch
 * different rows, the two tests can run in either order.
 */
package com.misator.ame.iso.service;

import static org.junit.Assert.assertEquals;

import com.misator.ame.TestDatabase;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.deployment.itfc.software.data.RemoveUserOrgInfo;
import com.misator.ame.deployment.itfc.software.model.request.RemoveUserRequest;
import com.misator.ame.iso.business.model.UpdateISOCreatorRequest;
import com.misator.ame.iso.itfc.IISOInnerService;
import com.misator.ame.iso.model.ISOInfo;
import com.misator.ame.iso.repository.db.ISODBAccessor;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ISO inner service as the other modules get it, from InternalServiceFactory, over ISOs
 * recorded in the tests' database.
 */
public class ISOInnerServiceTest
{
    private static IISOInnerService service;

    private static final ISODBAccessor DB = new ISODBAccessor();

    @BeforeClass
    public static void start() throws Exception
    {
        TestDatabase.create();
        service = InternalServiceFactory.newService(IISOInnerService.class);
        // ISOs 1 to 3 belong to one creator, in orgs "5", "6" and "-1". ISO 4 has another creator
        // in org "5", so removing the first creator leaves it alone.
        record(1, "a", "alice", "5");
        record(2, "b", "alice", "6");
        record(3, "c", "alice", "-1");
        record(4, "d", "carol", "5");
    }

    @Test
    public void anIsoGetsANewCreator() throws Exception
    {
        UpdateISOCreatorRequest request = new UpdateISOCreatorRequest();
        request.setIsoId(4L);
        request.setNewUser("dave");
        assertEquals(0, service.updateCreator(request).getResult());
        assertEquals("dave", DB.queryISOById(4L).get(0).getCreator());

        request.setIsoId(99L);
        // An unknown ID gives 5410005. With the same unknown ID and an empty user the result is
        // 5100001, so the user is checked before the ISO is looked up.
        assertEquals(5410005, service.updateCreator(request).getResult());
        request.setNewUser("");
        assertEquals(5100001, service.updateCreator(request).getResult());
    }

    @Test
    public void aRemovedUserHandsOverTheIsosOfTheNamedOrgs() throws Exception
    {
        RemoveUserRequest request = new RemoveUserRequest();
        request.setUserID("alice");
        request.setOrgInfoList(Arrays.asList(org("5", "bob"), org("1", "root")));
        // Org "5" hands over to one user and org "1" to another. ISO 2, in the unnamed org "6",
        // keeps its creator.
        assertEquals(0, service.removeUser(request).getResult());

        assertEquals("bob", DB.queryISOById(1L).get(0).getCreator());
        assertEquals("alice", DB.queryISOById(2L).get(0).getCreator());
        // The ISO in org "-1" goes to the target named for org "1".
        assertEquals("the platform's org 1 holds the system ISOs", "root", DB.queryISOById(3L).get(0).getCreator());
    }

    private static RemoveUserOrgInfo org(String orgId, String target)
    {
        RemoveUserOrgInfo info = new RemoveUserOrgInfo();
        info.setOrgID(orgId);
        info.setTargetUserID(target);
        return info;
    }

    private static void record(long id, String name, String creator, String org) throws Exception
    {
        ISOInfo iso = new ISOInfo(id, name);
        iso.setFileType("OS");
        iso.setFilePath("/data/iso/" + name + "/" + name + ".iso");
        iso.setCreator(creator);
        iso.setOrgID(org);
        iso.setPublishType("1");
        // Both the ISO row and its org relation row are written; the tests read the creator back
        // by ISO ID.
        DB.insert(iso);
        DB.insertOrgIsoRelation(iso);
    }
}
