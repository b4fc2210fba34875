/*
 * Holds lazily created, shared instances of the installation, VM, scaling, policy, task center and
 * network service interfaces in static fields. Each getter is synchronized on the class: it
 * creates the instance on the first call and returns the same one afterwards, so concurrent first
 * calls cannot create two. The package and software instances are built directly with new, and the
 * rest come from ServiceProxyFactory.lookup. No method here resets the fields.
 */
package com.misator.ame.software.business.impl;

import com.misator.ame.installing.itfc.IPackage;
import com.misator.ame.installing.itfc.ISoftware;
import com.misator.ame.installing.software.PackageImpl;
import com.misator.ame.installing.software.SoftwareImpl;
import com.misator.ame.policymanager.itfc.ingroup.IGroupPolicy;
import com.misator.ame.scaling.itfc.IScaling;
import com.misator.ame.vmadapter.itfc.IVmAdapter;
import com.misator.extern.irm.rpool.elb.service.ILBService;
import com.misator.extern.irm.rpool.orgnetwork.service.NetworkServiceOrgNetwork;
import com.misator.extern.irm.rpool.vm.service.VMService;
import com.misator.extern.irm.rpool.vpc.service.NetworkServiceVPC;
import com.huawei.goku.taskcenter.service.ITaskCenterService;

import org.wcc.framework.business.service.ServiceProxyFactory;

/**
 * Remote interface factory.
 *
 */
public final class RemoteInstFactory {
    /**
     * packageInst
     */
    private static IPackage packageInst = null;
    /**
     * softwareInst
     */
    private static ISoftware softwareInst = null;
    /**
     * hVMService
     */
    private static VMService hVMService = null;
    /**
     * scalingService
     */
    private static IScaling scalingService = null;
    /**
     * policyService
     */
    private static IGroupPolicy policyService = null;
    /**
     * vmAdapterService
     */
    private static IVmAdapter vmAdapterService = null;
    /**
     * taskCenterService
     */
    private static ITaskCenterService taskCenterService = null;
    /**
     * orgNetworkService
     */
    private static NetworkServiceOrgNetwork orgNetworkService = null;
    /**
     * vlbService
     */
    private static ILBService vlbService = null;
    /**
     * networkVpcService
     */
    private static NetworkServiceVPC networkVpcService = null;


    /**
     * 工场方法私有化
     */
    private RemoteInstFactory() {
    }

    /**
     * IPackage接口实例化
     *
     * @return 实例化IPackage接口
     */
    public static synchronized IPackage getPackageInst() {
        // The check and the assignment both happen inside the synchronized method; without that,
        // two threads could each see null and create separate instances.
        if (null == packageInst) {
            // PackageImpl is constructed directly rather than looked up; DescribeSoftwareService
            // polls install status through it.
            packageInst = new PackageImpl();
        }
        return packageInst;
    }

    /**
     * ISoftware接口实例化
     *
     * @return 实例化ISoftware接口
     */
    public static synchronized ISoftware getSoftwareInst() {
        if (null == softwareInst) {
            // SoftwareImpl is also constructed directly; InstallSoftwareService submits installs
            // through it.
            softwareInst = new SoftwareImpl();
        }
        return softwareInst;
    }

    /**
     * VM服务实例化
     *
     * @return 实例化VM服务接口
     */
    public static synchronized VMService getVMServiceInst() {
        if (null == hVMService) {
            // If the lookup returns null, the field stays null and the next call looks up again,
            // so callers would receive null until a lookup succeeds.
            hVMService = (VMService) ServiceProxyFactory.lookup(VMService.class);
        }
        return hVMService;
    }


    /**
     * Scaling接口实例化
     *
     * @return 实例化IScaling接口
     */
    public static synchronized IScaling getScalingInst() {
        if (null == scalingService) {
            // This follows the same lazy lookup as the VM service: looked up on first use, cached
            // and shared by all callers.
            scalingService = (IScaling) ServiceProxyFactory.lookup(
                    IScaling.class);
        }

        return scalingService;
    }

    /**
     * VmAdapter接口实例化
     *
     * @return 实例化IVmAdapter接口
     */
    public static synchronized IVmAdapter getVmAdapterInst() {
        if (null == vmAdapterService) {
            // The cast fails with ClassCastException if the lookup returns an object of another
            // type; nothing is cached then.
            vmAdapterService = (IVmAdapter) ServiceProxyFactory.lookup(
                    IVmAdapter.class);
        }

        return vmAdapterService;
    }

    /**
     * GroupPolicy接口实例化
     *
     * @return 实例化IGroupPolicy接口
     */
    public static synchronized IGroupPolicy getGroupPolicyInst() {
        if (null == policyService) {
            // This is cached in a static field, like every service here, so all callers in the
            // process share one policy service proxy.
            policyService = (IGroupPolicy) ServiceProxyFactory.lookup(
                    IGroupPolicy.class);
        }

        return policyService;
    }

    /**
     * TaskCenter service
     * @return TaskCenter service
     */
    public static synchronized ITaskCenterService getTaskCenterService() {
        if (null == taskCenterService) {
            // The cast assumes the lookup returns an ITaskCenterService; any other type fails here
            // before anything is cached.
            taskCenterService = (ITaskCenterService)ServiceProxyFactory.lookup(ITaskCenterService.class);
        }
        return taskCenterService;
    }

    public static synchronized NetworkServiceOrgNetwork getOrgNetworkService() {
        // The org network, load balancer and VPC getters use the same synchronized lazy lookup as
        // the services above.
        if (null == orgNetworkService) {
            orgNetworkService = (NetworkServiceOrgNetwork)ServiceProxyFactory.lookup(
                    NetworkServiceOrgNetwork.class);
        }

        return orgNetworkService;
    }

    public static synchronized ILBService getVlbService() {
        if(null == vlbService){
            // The load balancer service is looked up on the first call and cached for all later
            // callers.
            vlbService = (ILBService)ServiceProxyFactory.lookup(ILBService.class);
        }
        return vlbService;
    }

    public static synchronized NetworkServiceVPC getNetworkVpcService() {
        if(null == networkVpcService){
            // The VPC network service is cached the same way; a null lookup result is retried on
            // the next call.
            networkVpcService = (NetworkServiceVPC)ServiceProxyFactory.lookup(NetworkServiceVPC.class);
        }
        return networkVpcService;
    }


}
