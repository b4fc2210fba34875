// Stand-in for the platform's hybrid-cloud VM service (another server): it keeps its VMs in memory,
// saved (StandInState) after each change, so that they outlive a restart.
// createVM makes VMs (running when asked to start, with one NIC on the named network at an address
// in 127.20.0.0/16), listVm reports one VM, deleteVM terminates it (a terminated VM stays listed
// with the status "terminated"). HybridVm starts and stops them.
package com.huawei.goku.business.ssp.uportal.service.hybrid;

import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.NicBaseInfo;
import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.VmBaseInfo;
import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.VmSpecBaseInfo;
import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.response.ListVmInfoResponse;
import com.huawei.goku.business.ssp.uportal.service.hybrid.model.HybridVmDo;
import com.huawei.goku.common.exception.OperationException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.wcc.appServer.StandInState;

/**
 * Creates, lists and deletes hybrid-cloud VMs.
 */
public final class HybridVmOp
{
    static final String RUNNING = "running";

    static final String STOPPED = "stopped";

    static final String TERMINATED = "terminated";

    static final String VM_NOT_FOUND = "404";

    static final String INVALID_INPUT = "400";

    private static final Map<String, VmBaseInfo> VMS = new ConcurrentHashMap<String, VmBaseInfo>();

    private static final AtomicInteger ADDRESSES = new AtomicInteger();

    /** The name the state is saved under. */
    private static final String STATE = "hybrid";

    static
    {
        Saved saved = StandInState.load(STATE, Saved.class);
        if (saved != null)
        {
            VMS.putAll(saved.vms);
            ADDRESSES.set(saved.addresses);
        }
    }

    private HybridVmOp()
    {
    }

    /**
     * Creates count VMs named name in the VDC vdcID, each with one NIC on networkName, and returns
     * them; they are running when startAfterCreate is set, stopped otherwise. The image, flavor,
     * key pair and user data are taken as given.
     */
    public static List<HybridVmDo> createVM(long cloudInfraID, String imageID, String vdcID, String networkName,
        String flavorID, int count, String tag, String name, String keyPairName, boolean startAfterCreate,
        String userData)
    {
        if (count < 1 || name == null)
        {
            throw new OperationException(INVALID_INPUT, "a VM needs a name and a count of at least 1");
        }
        List<HybridVmDo> created = new ArrayList<HybridVmDo>(count);
        for (int i = 0; i < count; i++)
        {
            int n = ADDRESSES.incrementAndGet();
            NicBaseInfo nic = new NicBaseInfo();
            nic.setName(networkName);
            nic.setIp("127.20." + ((n >> 8) & 0xff) + "." + (n & 0xff));
            nic.setMac(String.format("fa:16:3e:%02x:%02x:%02x", (n >> 16) & 0xff, (n >> 8) & 0xff, n & 0xff));
            VmSpecBaseInfo spec = new VmSpecBaseInfo();
            spec.setNics(Collections.singletonList(nic));

            VmBaseInfo vm = new VmBaseInfo();
            vm.setId("i-" + UUID.randomUUID().toString().replace("-", "").substring(0, 17));
            vm.setName(name);
            vm.setTag(tag);
            vm.setDomainId(vdcID);
            vm.setStatus(startAfterCreate ? RUNNING : STOPPED);
            vm.setCreateTime(utcNow());
            vm.setVmSpecInfo(spec);
            VMS.put(vm.getId(), vm);

            HybridVmDo done = new HybridVmDo();
            done.setCloudInfraID(cloudInfraID);
            done.setInstID(vm.getId());
            created.add(done);
        }
        save();
        return created;
    }

    /**
     * Lists the VM with this id; the list holds one null entry when there is no such VM.
     */
    public static ListVmInfoResponse listVm(String vmId)
    {
        VmBaseInfo vm = vmId == null ? null : VMS.get(vmId);
        List<VmBaseInfo> vms = new ArrayList<VmBaseInfo>(1);
        vms.add(vm == null ? null : copy(vm));
        ListVmInfoResponse response = new ListVmInfoResponse();
        response.setVms(vms);
        return response;
    }

    /**
     * Terminates the VM.
     */
    public static void deleteVM(HybridVmDo vmDo)
    {
        if (vmDo == null)
        {
            throw new OperationException(INVALID_INPUT, "no VM given");
        }
        changeStatus(vmDo.getInstID(), TERMINATED);
    }

    /**
     * Sets the status of a VM that exists and is not terminated.
     */
    static void changeStatus(String vmId, String status)
    {
        VmBaseInfo vm = vmId == null ? null : VMS.get(vmId);
        if (vm == null)
        {
            throw new OperationException(VM_NOT_FOUND, "no VM " + vmId);
        }
        synchronized (vm)
        {
            if (TERMINATED.equals(vm.getStatus()))
            {
                throw new OperationException(VM_NOT_FOUND, "VM " + vmId + " is terminated");
            }
            vm.setStatus(status);
        }
        save();
    }

    private static synchronized void save()
    {
        Saved saved = new Saved();
        saved.vms = VMS;
        saved.addresses = ADDRESSES.get();
        StandInState.save(STATE, saved);
    }

    /**
     * What is saved: the VMs and the number of addresses handed out.
     */
    private static final class Saved
    {
        private Map<String, VmBaseInfo> vms;

        private int addresses;
    }

    private static VmBaseInfo copy(VmBaseInfo vm)
    {
        VmBaseInfo copy = new VmBaseInfo();
        synchronized (vm)
        {
            copy.setId(vm.getId());
            copy.setName(vm.getName());
            copy.setStatus(vm.getStatus());
            copy.setTag(vm.getTag());
            copy.setDomainId(vm.getDomainId());
            copy.setOsVersion(vm.getOsVersion());
            copy.setCreateTime(vm.getCreateTime());
            copy.setVmSpecInfo(vm.getVmSpecInfo());
        }
        return copy;
    }

    private static String utcNow()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
