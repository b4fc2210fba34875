/*
 * Tests the CPU and memory that the applications of one VDC hold, summed from the running VMs the
 * resource manager lists for each application. Each application is written straight into the
 * engine's database and also registered with the resource manager, so both sides agree on its id
 * and VDC. VMs are then made with a given CPU count and memory, one is stopped, and
 * getStackResourceUsage must report one entry per application of the VDC.
 */
package com.misator.ame.application.business.impl.app;

import static org.junit.Assert.assertEquals;

import com.misator.ame.ServiceCall;
import com.misator.ame.TestEngine;
import com.misator.ame.TestVms;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.extern.irm.rpool.vm.model.VmCreateSpec;
import com.misator.extern.irm.rpool.vm.model.request.ApplyVmRequest;
import com.misator.extern.irm.rpool.vm.model.request.StopVmRequest;
import com.huawei.goku.driver.virtualres.business.vm.model.CPU;
import com.huawei.goku.driver.virtualres.business.vm.model.Memory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * What the applications of a VDC hold of CPU and memory, from the resource manager.
 */
public class StackResourceUsageImplTest
{
    /**
     * stores a running application of the VDC and registers it with the resource manager
     */
    private static void application(String id, String vdc) throws Exception
    {
        StackInfo stack = new StackInfo("2026-12-01 10:00:00", null, id, "name-" + id);
        stack.setOrgID("org-1");
        stack.setVdcID(vdc);
        stack.setUserID("1");
        stack.setStackStatus(StackStatus.RUNNING);
        stack.setResourcePic("a.png");
        DaoFactory.getDaoObject(StackDaoImpl.class).insert(stack, "{}");
        // Registered with no networks; the resource manager needs the application before VMs can
        // be made for it.
        TestVms.app(id, "name-" + id, vdc);
    }

    private static List<String> vms(String app, int count, int cpus, int memoryMB) throws Exception
    {
        VmCreateSpec spec = new VmCreateSpec();
        CPU cpu = new CPU();
        cpu.setQuantity(cpus);
        spec.setCpu(cpu);
        Memory memory = new Memory();
        memory.setQuantityMB(memoryMB);
        spec.setMemory(memory);
        ApplyVmRequest apply = new ApplyVmRequest();
        apply.setAppId(app);
        apply.setUserId("1");
        apply.setVmNuber(count);
        apply.setVmTelmplateId("vmtemplate-linux-1");
        apply.setVmCreateSpec(spec);
        // Returns the ids of the new VMs, so the caller can stop one of them.
        return new ArrayList<String>(RemoteInstFactory.getVMServiceInst().applyVm(apply).getVmInfo().keySet());
    }

    private static ServiceCall usage(String json) throws Exception
    {
        return ServiceCall.post("IApplicationService", "getStackResourceUsage", json);
    }

    @Test
    public void theRunningVmsOfEachApplicationAreSummed() throws Exception
    {
        // The engine is started in the test itself, as this class has no class setup.
        TestEngine.start();
        application("u1", "vdc-u");
        application("u2", "vdc-u");
        application("u3", "vdc-other");
        List<String> first = vms("u1", 2, 2, 1024);
        // u1 ends up with three VMs, u2 with none and u3, in the other VDC, with one.
        vms("u1", 1, 4, 512);
        vms("u3", 1, 8, 8192);
        // a stopped VM holds nothing
        StopVmRequest stop = new StopVmRequest();
        stop.setVmIds(first.subList(0, 1));
        RemoteInstFactory.getVMServiceInst().stopVm(stop);

        ServiceCall used = usage("{'userID':'1','vdcId':'vdc-u'}");
        assertEquals(used.toString(), "0", used.at("/result"));
        // u3 belongs to another VDC, so only u1 and u2 are listed, u2 even though it has no VMs.
        assertEquals(2, used.body.get("stackResourceUsageInfoLst").size());
        // The list order is not fixed, so each entry's expected values are chosen by its stackId.
        for (int i = 0; i < 2; i++)
        {
            String stack = used.at("/stackResourceUsageInfoLst/" + i + "/stackId");
            // u1 runs one 2-CPU, 1024 MB VM (its twin is stopped) and one 4-CPU, 512 MB VM: 2 + 4
            // = 6 CPUs and 1024 + 512 = 1536 MB; u2 holds nothing.
            assertEquals(used.toString(), "u1".equals(stack) ? "6" : "0",
                    used.at("/stackResourceUsageInfoLst/" + i + "/cpuUsage"));
            assertEquals(used.toString(), "u1".equals(stack) ? "1536" : "0",
                    used.at("/stackResourceUsageInfoLst/" + i + "/memUsage"));
        }

        // A VDC with no applications gives an empty list, not an error.
        assertEquals(0, usage("{'userID':'1','vdcId':'vdc-none'}").body.get("stackResourceUsageInfoLst").size());
        // The request has no userID, which gives this error code.
        assertEquals("5100001", usage("{'vdcId':'vdc-u'}").at("/result"));
    }
}
