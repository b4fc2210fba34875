package com.misator.ame.vmadapter.itfc.model;

import java.io.Serializable;

/**
 * A VM instance of a stack as recorded by the engine: its IDs, template, status and last error.
 */
public class VmInstanceInfo implements Serializable {

    private static final long serialVersionUID = 7907306191623166848L;

    private String vmID;

    private String vmRid;

    private String vmInstanceID;

    private String vmTemplateID;

    private String vmName;

    private String vmStatus;

    private String vmNodeID;

    private String beginTime;

    private String endTime;

    private String errorCode;

    private String errorMsg;

    private String vmResKey;

    public VmInstanceInfo() {
    }

    /**
     * @param vmID the resource ID of the VM
     * @param vmRid the ID of the VM in the resource manager
     * @param vmInstanceID the VM instance ID
     * @param vmTemplateID the VM template ID
     * @param vmName the VM name
     * @param vmStatus the status of the VM resource
     */
    public VmInstanceInfo(String vmID, String vmRid, String vmInstanceID, String vmTemplateID, String vmName,
            String vmStatus) {
        this.vmID = vmID;
        this.vmRid = vmRid;
        this.vmInstanceID = vmInstanceID;
        this.vmTemplateID = vmTemplateID;
        this.vmName = vmName;
        this.vmStatus = vmStatus;
    }

    public String getVmID() {
        return vmID;
    }

    public String getVmInstanceID() {
        return vmInstanceID;
    }

    public String getVmTemplateID() {
        return vmTemplateID;
    }

    public String getVmStatus() {
        return vmStatus;
    }

    public void setVmNodeID(String vmNodeID) {
        this.vmNodeID = vmNodeID;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getVmResKey() {
        return vmResKey;
    }

    public void setVmResKey(String vmResKey) {
        this.vmResKey = vmResKey;
    }

    @Override
    public String toString() {
        return "VmInstanceInfo [vmID=" + vmID + ", vmRid=" + vmRid + ", vmInstanceID=" + vmInstanceID
                + ", vmTemplateID=" + vmTemplateID + ", vmName=" + vmName + ", vmStatus=" + vmStatus
                + ", vmNodeID=" + vmNodeID + ", beginTime=" + beginTime + ", endTime=" + endTime + ", errorCode="
                + errorCode + ", errorMsg=" + errorMsg + ", vmResKey=" + vmResKey + "]";
    }
}
