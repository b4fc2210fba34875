/*
 * Tests making, describing, changing, logging and deleting applications built from existing VMs,
 * and the error codes for bad requests, all as JSON calls to IApplicationService. Setup starts the
 * engine once and makes three VMs of user 1 outside any application; both tests then pick VMs by
 * index, with the helpers turning an index into a vmList entry that carries the VM's rid. The VMs
 * and engine are shared by both tests, and the test creating "shop" uses VMs 0 and 1 while the
 * "taken" application uses VM 2.
 */
package com.misator.ame.application.business.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misator.ame.ServiceCall;
import com.misator.ame.TestEngine;
import com.misator.ame.TestVms;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Applications a user makes of VMs that exist already, through IApplicationService.
 */
public class CustomizeApplicationServiceTest
{
    /** ids of the VMs the resource manager holds, and their rids */
    private static final List<String> VMS = new ArrayList<String>();

    /**
     * Filled in the same order as VMS, so RIDS.get(i) is the rid of VMS.get(i).
     */
    private static final List<String> RIDS = new ArrayList<String>();

    /**
     * Runs once before both tests; the engine must be up before TestVms can reach the resource
     * manager.
     */
    @BeforeClass
    public static void vms() throws Exception
    {
        TestEngine.start();
        VMS.addAll(TestVms.apply(3));
        for (String vm : VMS)
        {
            RIDS.add(TestVms.describe(vm).getRid());
        }
    }

    private static String vappOf(String vm) throws Exception
    {
        // Null once the VM belongs to no application, as the change test checks after VM 0 is
        // dropped.
        return TestVms.describe(vm).getVappName();
    }

    private static ServiceCall call(String method, String json) throws Exception
    {
        return ServiceCall.post("IApplicationService", method, json);
    }

    private static String vm(int index, int order)
    {
        // One vmList entry: the rid gets the "7$" prefix, the name is "vm" plus the index, and
        // order is the start order. For example, vm(1, 2) gives an entry for the second VM with
        // order 2.
        return "{'vmRid':'7$" + RIDS.get(index) + "','vmName':'vm" + index + "','vmDescription':'','order':" + order + "}";
    }

    private static ServiceCall create(String name, String vms) throws Exception
    {
        // The vms argument is inserted between the brackets as it is, so several entries must
        // already be joined with commas.
        return call("createCustomizeApp", "{'userID':'1','appName':'" + name + "','description':'mine',"
                + "'orgID':'org-1','vpcId':'vpc-1','resourcePic':'a.png','vmList':[" + vms + "]}");
    }

    @Test
    public void anApplicationOfVmsIsMadeChangedAndDeleted() throws Exception
    {
        ServiceCall created = create("shop", vm(0, 1));
        // The whole call is the failure message, so a wrong result shows the response body.
        assertEquals(created.toString(), "0", created.at("/result"));
        String app = created.at("/appId");
        // Making the application also gives the VM its application's name in the resource manager.
        assertEquals("shop", vappOf(VMS.get(0)));

        ServiceCall described = call("describeCustomApp", "'" + app + "'");
        assertEquals(described.toString(), "shop", described.at("/appName"));
        assertEquals("a.png", described.at("/picture"));
        assertEquals(VMS.get(0), described.at("/vms/0/instanceId"));
        assertEquals("1", described.at("/vms/0/order"));

        // allVmList replaces the application's VMs instead of adding to them: VM 1 takes the place
        // of VM 0.
        ServiceCall updated = call("updateCustomizeAppTopo", "{'userID':'1','appId':'" + app + "','appName':'shop2',"
                + "'description':'more','picture':'b.png','allVmList':[" + vm(1, 2) + "]}");
        assertEquals(updated.toString(), "0", updated.at("/result"));
        described = call("describeCustomApp", "'" + app + "'");
        assertEquals(described.toString(), "shop2", described.at("/appName"));
        assertEquals("b.png", described.at("/picture"));
        assertEquals(1, described.body.get("vms").size());
        assertEquals(VMS.get(1), described.at("/vms/0/instanceId"));
        assertEquals("2", described.at("/vms/0/order"));
        // VM 0, left out of allVmList, no longer belongs to any application.
        assertNull(vappOf(VMS.get(0)));

        // Sorted ascending by start time, so entry 0 is the creation and entry 1 the change.
        ServiceCall logs = call("describeAppLogList", "{'searchCondition':{'APPID':'" + app + "'},"
                + "'columnName':'starttime','orderType':'ASC'}");
        assertEquals(logs.toString(), "CREATE_APP", logs.at("/appLogs/0/operationType"));
        assertEquals("SUCCESS", logs.at("/appLogs/0/status"));
        assertEquals("MODIFY_APP", logs.at("/appLogs/1/operationType"));
        assertTrue(logs.at("/appLogs/1/detail/detailEN").contains("changed from shop to shop2"));

        assertEquals("0", call("deleteCustomizeApp", "{'userID':'1','appId':'" + app + "'}").at("/result"));
        // Once deleted, describing the application gives the same code as deleting an unknown id
        // below.
        assertEquals("5102001", call("describeCustomApp", "'" + app + "'").at("/result"));
    }

    @Test
    public void badRequestsAreRefused() throws Exception
    {
        // The first "taken" must succeed so that the second one meets a name already in use.
        assertEquals("0", create("taken", vm(2, 1)).at("/result"));
        // the name is in use; VMs of two hypervisors; a start order out of 1..1024
        assertEquals("5102820", create("taken", vm(2, 1)).at("/result"));
        // Only the second entry's rid prefix is changed, so the two VMs differ in nothing else.
        assertEquals("5100002", create("two", vm(0, 1) + "," + vm(1, 1).replace("7$", "8$")).at("/result"));
        assertEquals("5100002", create("zero", vm(0, 0)).at("/result"));

        // a VM the resource manager does not know leaves the application failed
        ServiceCall unknown = create("ghost", "{'vmRid':'7$999999','vmName':'x','order':1}");
        // The create call fails, yet the instance is still recorded, as the listing by name shows.
        assertEquals(unknown.toString(), "5602005", unknown.at("/result"));
        ServiceCall listed = call("describeServiceInstanceList", "{'userID':'1','orgIDList':['org-1'],"
                + "'instanceName':'ghost','firstResult':1,'maxResults':10}");
        assertEquals(listed.toString(), "CREATE_FAILED", listed.at("/serviceInstanceList/0/instanceStatus"));

        ServiceCall clash = call("describeServiceInstanceList", "{'userID':'1','orgIDList':['org-1'],"
                + "'instanceName':'taken','firstResult':1,'maxResults':10}");
        String taken = clash.at("/serviceInstanceList/0/instanceID");
        // The failed "ghost" still holds its name: renaming "taken" to it is refused with the same
        // code as a duplicate create.
        ServiceCall renamed = call("updateCustomizeAppTopo", "{'userID':'1','appId':'" + taken + "','appName':'ghost',"
                + "'description':'','picture':'b.png','allVmList':[" + vm(2, 1) + "]}");
        assertEquals(renamed.toString(), "5102820", renamed.at("/result"));

        assertEquals("5102001", call("deleteCustomizeApp", "{'userID':'1','appId':'none'}").at("/result"));
        // An empty id gives a different code from an unknown one.
        assertEquals("5100001", call("describeCustomApp", "''").at("/result"));
    }
}
