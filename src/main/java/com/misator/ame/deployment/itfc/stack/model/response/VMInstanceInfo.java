/*
 * Holds one VM of a customized application with its instance ID, resource ID, name, description
 * and start order, filled either by the five-argument constructor or by setters. Two getters,
 * getVMInstanceID and getVmInstanceID, read the same field under different capitalizations. vmRid
 * is read and written only through getVMRid and setVMRid.
 */
package com.misator.ame.deployment.itfc.stack.model.response;

import java.io.Serializable;

/**
 * A VM of a customized application as a request names it: its ID, resource ID, name, description
 * and start order.
 */
public class VMInstanceInfo implements Serializable {
    private static final long serialVersionUID = -309022133505055723L;

    private String vmInstanceID;

    private String vmRid;

    private String vmName;

    private String vmDescription;

    /**
     * Integer, so a VM given no start order keeps null rather than 0.
     */
    private Integer order;

    public VMInstanceInfo() {
    }

    public VMInstanceInfo(String vmInstanceID, String vmRid, String vmName, String vmDescription,
            Integer order) {
        this.vmInstanceID = vmInstanceID;
        this.vmRid = vmRid;
        this.vmName = vmName;
        this.vmDescription = vmDescription;
        this.order = order;
    }

    public String getVmName() {
        return vmName;
    }

    public String getVmDescription() {
        return vmDescription;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getVMInstanceID() {
        return vmInstanceID;
    }

    public String getVmInstanceID() {
        return vmInstanceID;
    }

    public void setVmInstanceID(String vmInstanceID) {
        this.vmInstanceID = vmInstanceID;
    }

    public String getVMRid() {
        return vmRid;
    }

    public void setVMRid(String vmRid) {
        this.vmRid = vmRid;
    }
}
