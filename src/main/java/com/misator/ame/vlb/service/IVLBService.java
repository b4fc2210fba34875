package com.misator.ame.vlb.service;

import com.misator.ame.deployment.itfc.stack.model.types.VlbOptType;
import com.misator.ame.vlb.model.IpBindVlbInfo;

import java.util.List;
import java.util.Map;

/**
 * Virtual load balancer service: describes load balancer listeners and binds VM IPs to them.
 */
public interface IVLBService {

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
