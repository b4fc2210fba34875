package com.misator.ame.vlb.service;

import com.misator.ame.deployment.itfc.stack.model.types.VlbOptType;
import com.misator.ame.vlb.model.IpBindVlbInfo;
import com.misator.ame.vlb.model.request.DescribeVlbRequest;
import com.misator.ame.vlb.model.request.DescribeVmVlbRequest;
import com.misator.ame.vlb.model.response.DescribeAvaliableNumInVlbResponse;
import com.misator.ame.vlb.model.response.DescribeVlbResponse;
import com.misator.ame.vlb.model.response.DescribeVmVlbResponse;
import com.misator.ame.vlb.model.response.QueryVMBindingVLBResp;

import java.util.List;
import java.util.Map;

/**
 * Virtual load balancer service: describes load balancer listeners and binds VM IPs to them.
 */
public interface IVLBService {

    /**
     * Describes the listeners of the load balancers of a VPC, or of every VPC of a VDC.
     *
     * @param request the VPC or VDC and the search conditions
     * @return the listeners, or a result code
     */
    DescribeVlbResponse describeVlb(DescribeVlbRequest request);

    /**
     * Describes the listeners a VM, or one IP of it, is bound to.
     *
     * @param request the VM and the IP
     * @return the IP and its listeners, or a result code
     */
    DescribeVmVlbResponse describeVmVlb(DescribeVmVlbRequest request);

    /**
     * Counts the listeners of a load balancer and the VMs it can still take.
     *
     * @param lbId the load balancer ID
     * @return the counts, or null for a blank ID
     */
    DescribeAvaliableNumInVlbResponse getAvaliableNumInVlb(String lbId);

    /**
     * Tells whether a VM has a binding or unbinding still in progress.
     *
     * @param vmId the VM ID
     * @return whether it has, or a result code
     */
    QueryVMBindingVLBResp isVMBindingVLB(String vmId);

    /**
     * Binds or unbinds IPs of a VM to listeners on the VLB thread pool.
     *
     * @param vmId the VM ID
     * @param bindInfo the IPs and their listeners
     * @param type bind or unbind
     */
    void addVlbThreadPool(String vmId, List<IpBindVlbInfo> bindInfo, VlbOptType type);

    /**
     * Gets the status of every listener binding of the given VMs.
     *
     * @param vmIds the VM IDs
     * @return the binding statuses
     */
    List<String> getListenerStatusByVmIds(List<String> vmIds);

    /**
     * Gets the stored listener bindings of a VM.
     *
     * @param vmId the VM ID
     * @return the bindings by VM ID, or null when there are none
     */
    Map<String, List<IpBindVlbInfo>> getIPBindInfoFromDbByVmId(String vmId);
}
