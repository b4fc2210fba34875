/*
 * Drives the VM adapter in-process through the framework's service proxy, on one application
 * deployed from TestStacks.TEMPLATE and on the in-memory resource manager IrmStore. deploy waits
 * for vm-app to run and keeps its VM with resource key Resources.Vm1 as web. The tests then
 * describe that VM, look up a NIC address, stop, hibernate and start it, create and delete a third
 * VM, and finally stop every running VM. They share these VMs and the last one stops them all, so
 * the a_ to e_ prefixes set the order that the assertions need. The adapter's work completes
 * asynchronously, so waitForVm polls the stored status.
 */
package com.misator.ame.vmadapter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.huawei.goku.driver.virtualres.business.vm.model.VmStatus;
import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;
import com.misator.ame.TestStacks;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.request.Request;
import com.misator.ame.vmadapter.itfc.IVmAdapter;
import com.misator.ame.vmadapter.itfc.IVmAdapterInnerService;
import com.misator.ame.vmadapter.itfc.model.CreateVmInfo;
import com.misator.ame.vmadapter.itfc.model.VmInstanceInfo;
import com.misator.ame.vmadapter.itfc.request.CreateVmRequest;
import com.misator.ame.vmadapter.itfc.request.DeleteVmRequest;
import com.misator.ame.vmadapter.itfc.request.DescribeVmAttributeRequest;
import com.misator.ame.vmadapter.itfc.request.DescribeVmDetailInfoRequest;
import com.misator.ame.vmadapter.itfc.request.DescribeVmInfoByStackOrVdcRequest;
import com.misator.ame.vmadapter.itfc.request.GetIpByNicNameRequest;
import com.misator.ame.vmadapter.itfc.request.HibernateVmRequest;
import com.misator.ame.vmadapter.itfc.request.StartVmRequest;
import com.misator.ame.vmadapter.itfc.request.StopAllRunningVMsInStacksReq;
import com.misator.ame.vmadapter.itfc.request.StopVmRequest;
import com.misator.ame.vmadapter.repository.db.model.VMInstanceBean;
import com.misator.ame.vmtemplate.repository.VmTemplateDBAccessor;
import com.misator.extern.irm.rpool.memory.IrmStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * The VM adapter as the application jobs call it, on the VMs of one deployed application; the tests
 * run in name order on the same VMs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VmAdapterImplTest
{
    /** Reads the responses as the portal gets them, by their fields. */
    private static final ObjectMapper FIELDS = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    /**
     * ID of the deployed application that every test works on.
     */
    private static String stack;

    /**
     * The VM with resource key Resources.Vm1, found in deploy; it stays null if the application
     * has no such VM.
     */
    private static VMInstanceBean web;

    /**
     * Looked up through the proxy factory; tests cast it to VmAdapterImpl to reach
     * describeVmDetailInfo and hibernateVm.
     */
    private static IVmAdapter adapter;

    @BeforeClass
    public static void deploy() throws Exception
    {
        TestStacks.start();
        stack = TestStacks.create("vm-app", TestStacks.TEMPLATE);
        // Deployment is asynchronous, so the VMs are read only once the application is RUNNING.
        TestStacks.waitFor(stack, "RUNNING");
        for (VMInstanceBean vm : InternalServiceFactory.newService(IVmAdapterInnerService.class).getVMListByAppId(stack))
        {
            if ("Resources.Vm1".equals(vm.getResourceKey()))
            {
                web = vm;
            }
        }
        adapter = ServiceProxyFactory.lookup(IVmAdapter.class);
    }

    @Test
    public void a_theVmsAreDescribedFromTheDatabaseAndTheResourceManager() throws Exception
    {
        // By VM ID the stored record comes back, and its instance ID is the key of the VM in
        // IrmStore.
        VmInstanceInfo stored = adapter.describeVmInfo(Arrays.asList(web.getVmId())).getVmList().get(0);
        assertEquals("running", stored.getVmStatus());
        assertEquals(irm(web).id, stored.getVmInstanceID());

        // By instance ID the reply also carries the live view from the resource manager under
        // vmInfoIrm, read here as JSON by fields.
        JsonNode live = json(adapter.describeVmInfo(web.getVmInstanceId())).get("vmList").get(0).get("vmInfoIrm");
        assertEquals("running", live.get("statusStr").asText());
        assertEquals(irm(web).nics.get(0).ip, live.get("nics").get(0).get("ip").asText());
        DescribeVmDetailInfoRequest detail = new DescribeVmDetailInfoRequest();
        detail.setUserID("1");
        detail.setVmIdlist(Arrays.asList(web.getVmId()));
        // The detail reply pairs the live view, named vm-app-web after the application and the VM,
        // with the stored record.
        JsonNode both = json(((VmAdapterImpl) adapter).describeVmDetailInfo(detail)).get("vmList").get(0);
        assertEquals("vm-app-web", both.get("vmInfoIrm").get("name").asText());
        assertEquals("Resources.Vm1", both.get("vmInstanceInfo").get("vmResKey").asText());

        // Attributes come back keyed by name, each with a value field.
        JsonNode attributes = json(adapter.describeVmAttribute(new DescribeVmAttributeRequest("1", null, web.getVmId())))
                .get("vmAttributeInfo");
        assertEquals("Linux", attributes.get("OSType").get("value").asText());
        assertEquals("DefaultNic", attributes.get("MainNic").get("value").asText());

        DescribeVmInfoByStackOrVdcRequest byStack = new DescribeVmInfoByStackOrVdcRequest("1", null);
        byStack.setStackName("vm-app");
        // By stack name both VMs of the application are listed; with neither stack nor VDC the
        // request is refused with 5100001.
        assertEquals(2, adapter.describeVmInfoByStackOrVdc(byStack).getVmInfoList().size());
        assertEquals(5100001, adapter.describeVmInfoByStackOrVdc(new DescribeVmInfoByStackOrVdcRequest("1", null))
                .getErrorCode());
    }

    @Test
    public void b_theAddressOfANicIsFoundByItsName() throws Exception
    {
        // The IP found for DefaultNic equals the first NIC's IP in IrmStore.
        JsonNode found = json(adapter.getIpByNicName(new GetIpByNicNameRequest(new Request("1", null), stack, "DefaultNic",
                Arrays.asList(web.getVmInstanceId()))));
        assertEquals(irm(web).nics.get(0).ip, found.get("ip").asText());
        // An unknown NIC name gives error code 5102717 rather than an empty IP.
        JsonNode missing = json(adapter.getIpByNicName(new GetIpByNicNameRequest(new Request("1", null), stack, "eth7",
                Arrays.asList(web.getVmInstanceId()))));
        assertEquals(5102717, missing.get("errorCode").asInt());
    }

    @Test
    public void c_aVmIsStoppedHibernatedAndStarted() throws Exception
    {
        // The stop completes later: the stored status becomes the string "stoped" while IrmStore
        // shows stopped.
        StopVmRequest stop = new StopVmRequest(stack, "1", "admin");
        stop.setVmList(Arrays.asList(web.getVmId()));
        assertEquals(0, adapter.stopVm(stop).getErrorCode());
        waitForVm(web.getVmId(), "stoped");
        assertEquals(VmStatus.stopped, irm(web).status);

        StartVmRequest start = new StartVmRequest(stack, "1", "admin");
        start.setVmList(Arrays.asList(web.getVmId()));
        assertEquals(0, adapter.startVm(start).getErrorCode());
        waitForVm(web.getVmId(), "running");
        assertEquals(VmStatus.running, irm(web).status);

        HibernateVmRequest hibernate = new HibernateVmRequest();
        hibernate.setStackID(stack);
        hibernate.setUserID("1");
        hibernate.setVmList(Arrays.asList(web.getVmId()));
        // hibernateVm is reached through the cast, and its error code is read from the JSON by
        // fields.
        assertEquals(0, json(((VmAdapterImpl) adapter).hibernateVm(hibernate)).get("errorCode").asInt());
        waitForVm(web.getVmId(), "hibernated");
        assertEquals(VmStatus.hibernated, irm(web).status);
        // Starting from hibernation brings the VM back to running, which the later tests need.
        assertEquals(0, adapter.startVm(start).getErrorCode());
        waitForVm(web.getVmId(), "running");

        // Nothing to act on: refused at once.
        assertEquals(5100003, adapter.stopVm(new StopVmRequest(stack, "1", "admin")).getErrorCode());
        // As with stop, a start request with no VM list is refused with 5100003.
        assertEquals(5100003, adapter.startVm(new StartVmRequest(stack, "1", "admin")).getErrorCode());
    }

    @Test
    public void d_aVmIsCreatedInTheApplicationAndDeleted() throws Exception
    {
        // The new VM reuses web's template and body, under a fresh UUID and resource key
        // Resources.Vm3, in VDC org1.
        String body = ((VmTemplateDBAccessor) DaoFactory.getDaoObject(VmTemplateDBAccessor.class))
                .select(web.getVmTemplateId()).getVmTemplateBody();
        String vmId = UUID.randomUUID().toString();
        CreateVmInfo info = new CreateVmInfo(web.getVmTemplateId(), vmId, body, "DefaultNic", false, "Resources.Vm3");
        info.setVdcID("org1");
        List<CreateVmInfo> vms = new ArrayList<CreateVmInfo>(Arrays.asList(info));
        // The create returns at once; waitForVm then polls until the VM is running.
        assertEquals(0, adapter.createVm(new CreateVmRequest(stack, "1", "admin", vms)).getErrorCode());
        waitForVm(vmId, "running");
        String instanceId = adapter.describeVmInfo(Arrays.asList(vmId)).getVmList().get(0).getVmInstanceID();
        // Every read of IrmStore.VMS in this class holds IrmStore.LOCK; the created VM carries the
        // application's ID in the resource manager.
        synchronized (IrmStore.LOCK)
        {
            assertEquals(stack, IrmStore.VMS.get(instanceId).appId);
        }

        DeleteVmRequest delete = new DeleteVmRequest(stack, "1", "admin");
        delete.setVmList(Arrays.asList(vmId));
        assertEquals(0, adapter.deleteVm(delete).getErrorCode());
        // Deletion is asynchronous: the adapter is polled every 200 ms for up to a minute until it
        // no longer lists the VM, then the VM must be gone from IrmStore too.
        long end = System.currentTimeMillis() + 60000;
        while (!adapter.describeVmInfo(Arrays.asList(vmId)).getVmList().isEmpty() && System.currentTimeMillis() < end)
        {
            Thread.sleep(200);
        }
        assertTrue(adapter.describeVmInfo(Arrays.asList(vmId)).getVmList().isEmpty());
        synchronized (IrmStore.LOCK)
        {
            assertFalse(IrmStore.VMS.containsKey(instanceId));
        }
        // A create with a null VM list is refused with 5100003.
        assertEquals(5100003, adapter.createVm(new CreateVmRequest(stack, "1", "admin", null)).getErrorCode());
    }

    @Test
    public void e_everyRunningVmOfTheApplicationsIsStopped() throws Exception
    {
        StopAllRunningVMsInStacksReq request = new StopAllRunningVMsInStacksReq();
        request.setUserID("1");
        // Each run gets its own task ID from TestStacks.applyTask, and that task is then awaited.
        request.setTaskId(TestStacks.applyTask());
        // Only web and the other original VM exist now, since d_ deleted the third, and both are
        // running, so two are stopped.
        assertEquals(2, adapter.stopAllRunningVMsInStacks(request).getStopVmsNum());
        assertEquals(TaskCenterTaskStatus.SUCCESS, TestStacks.waitForTask(request.getTaskId()).getStatus());
        synchronized (IrmStore.LOCK)
        {
            // Every VM in IrmStore must be stopped, not only the ones checked above.
            for (IrmStore.Vm vm : IrmStore.VMS.values())
            {
                assertEquals(vm.id, VmStatus.stopped, vm.status);
            }
        }
        // None is left running.
        request.setTaskId(TestStacks.applyTask());
        // A second run with a new task stops 0 VMs.
        assertEquals(0, adapter.stopAllRunningVMsInStacks(request).getStopVmsNum());
    }

    private static JsonNode json(Object response)
    {
        // Serializes the response by its fields; an empty response becomes an empty object instead
        // of raising an error.
        return FIELDS.valueToTree(response);
    }

    private static IrmStore.Vm irm(VMInstanceBean vm)
    {
        // Returns null if the instance is not in the store.
        synchronized (IrmStore.LOCK)
        {
            return IrmStore.VMS.get(vm.getVmInstanceId());
        }
    }

    private static void waitForVm(String vmId, String status) throws Exception
    {
        // Polls every 200 ms for up to 60 seconds, counting a VM that is not listed as status
        // null; on timeout the last status seen is reported by the final assertEquals.
        long end = System.currentTimeMillis() + 60000;
        String now = null;
        while (System.currentTimeMillis() < end)
        {
            List<VmInstanceInfo> found = adapter.describeVmInfo(Arrays.asList(vmId)).getVmList();
            now = found.isEmpty() ? null : found.get(0).getVmStatus();
            if (status.equals(now))
            {
                return;
            }
            Thread.sleep(200);
        }
        assertEquals(status, now);
    }
}
