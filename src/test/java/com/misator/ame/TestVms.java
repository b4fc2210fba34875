package com.misator.ame;

import com.huawei.goku.driver.virtualres.business.portgroup.model.PortGroup;
import com.huawei.goku.driver.virtualres.business.vm.model.Nic;
import com.huawei.goku.driver.virtualres.business.vm.model.VmInfo;
import com.misator.extern.irm.rpool.portgroup.model.request.CreatePortGroupRequest;
import com.misator.extern.irm.rpool.vm.model.VmCreateSpec;
import com.misator.extern.irm.rpool.vm.model.request.AddAppRequest;
import com.misator.extern.irm.rpool.vm.model.request.ApplyVmRequest;
import com.misator.extern.irm.rpool.vm.model.request.DescribeVmInfoRequest;
import com.misator.extern.irm.rpool.vm.service.VMService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.wcc.framework.business.service.ServiceProxyFactory;

/**
 * Applications and VMs of the resource manager, made through its VM service as the engine makes
 * them, for the tests.
 */
public final class TestVms
{
    /** the VM's id */
    public final String id;

    /** the address of its NIC */
    public final String ip;

    private TestVms(String id, String ip)
    {
        this.id = id;
        this.ip = ip;
    }

    private static VMService irm()
    {
        return ServiceProxyFactory.lookup(VMService.class);
    }

    /**
     * Registers an application of the VDC with the resource manager, with the networks that the
     * port groups name by id, as a deployment does.
     */
    public static void app(String id, String name, String vdc, PortGroup... networks) throws Exception
    {
        List<CreatePortGroupRequest> requests = new ArrayList<CreatePortGroupRequest>();
        for (PortGroup portGroup : networks)
        {
            CreatePortGroupRequest request = new CreatePortGroupRequest();
            request.setPortGroup(portGroup);
            requests.add(request);
        }
        AddAppRequest app = new AddAppRequest();
        app.setId(id);
        app.setName(name);
        app.setVdcId(vdc);
        app.setPortgroupList(requests);
        irm().addApp(app);
    }

    /**
     * A running VM of a new application of the VDC, with one NIC on the network "front" (1).
     */
    public static TestVms running(String appId, String appName, String vdc) throws Exception
    {
        PortGroup portGroup = new PortGroup();
        portGroup.setId("1");
        app(appId, appName, vdc, portGroup);
        Nic nic = new Nic();
        nic.setNetworkid(portGroup.getId());
        VmCreateSpec spec = new VmCreateSpec();
        spec.setNics(Arrays.asList(nic));
        ApplyVmRequest apply = new ApplyVmRequest();
        apply.setAppId(appId);
        apply.setVmNuber(1);
        apply.setVmTelmplateId("vmtemplate-linux-1");
        apply.setVmCreateSpec(spec);
        String id = irm().applyVm(apply).getVmInfo().keySet().iterator().next();
        return new TestVms(id, describe(id).getVmConfig().getNics().get(0).getIp());
    }

    /**
     * Running VMs of user 1 in no application.
     *
     * @return their ids
     */
    public static List<String> apply(int count) throws Exception
    {
        ApplyVmRequest apply = new ApplyVmRequest();
        apply.setUserId("1");
        apply.setVmNuber(count);
        apply.setVmTelmplateId("vmtemplate-linux-1");
        return new ArrayList<String>(irm().applyVm(apply).getVmInfo().keySet());
    }

    /**
     * The VM as the resource manager describes it.
     */
    public static VmInfo describe(String vm) throws Exception
    {
        DescribeVmInfoRequest request = new DescribeVmInfoRequest();
        request.setVmIds(Arrays.asList(vm));
        return irm().describeVmInfo(request).getVmInfos().get(vm);
    }
}
