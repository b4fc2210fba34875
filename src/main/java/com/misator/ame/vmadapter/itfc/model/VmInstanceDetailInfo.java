package com.misator.ame.vmadapter.itfc.model;

import java.io.Serializable;

/**
 * A VM instance in detail: what the resource manager reports and what the engine records.
 */
public class VmInstanceDetailInfo implements Serializable {

    private static final long serialVersionUID = 4034692843580155574L;

    private VmInfoIrm vmInfoIrm;

    private VmInstanceInfo vmInstanceInfo;

    public VmInstanceDetailInfo() {
    }

    /**
     * @param vmInfoIrm the VM as the resource manager reports it, or null
     * @param vmInstanceInfo the VM as the engine records it, or null
     */
    public VmInstanceDetailInfo(VmInfoIrm vmInfoIrm, VmInstanceInfo vmInstanceInfo) {
        this.vmInfoIrm = vmInfoIrm;
        this.vmInstanceInfo = vmInstanceInfo;
    }

    @Override
    public String toString() {
        return "VmInstanceDetailInfo [vmInfoIrm=" + vmInfoIrm + ", vmInstanceInfo=" + vmInstanceInfo + "]";
    }
}
