/*
 * Serializable row of a VM instance, holding ids, template, name, status, creation times, task
 * URI, error details and a description. Besides its accessors it converts itself two ways.
 * transformToVminstanceInfo builds the interface-level VmInstanceInfo, and transformToResourceMap
 * exposes four ids as String-typed resource entries keyed by fixed names. setErrorInfo updates the
 * error fields and, when given a non-empty status, the status too.
 */
package com.misator.ame.vmadapter.repository.db.model;

import com.misator.ame.vmadapter.itfc.model.VmInstanceInfo;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class VMInstanceBean implements Serializable {

    private static final long serialVersionUID = 8291612226032156303L;

    private String vmId;

    private String vmRid;

    private String vmInstanceId;
    
    private String vmNodeId;

    /**
     * Neither conversion carries resourceKey; it is reachable only through its getter and in
     * toString.
     */
    private String resourceKey;

    private String vmTemplateId;

    private String vmName;

    private String status;

    private String creationBeginTime;

    private String creationEndTime;

    private String vmTaskUri;

    private String statusErrorCode;

    /**
     * Holds null rather than an empty string when set through setErrorInfo.
     */
    private String errorMessageParameters;

    private String description;

    /**
     *构造VMInstanceInfo对象
     * @return
     */
    public VmInstanceInfo transformToVminstanceInfo() {
        // The first six fields go through the constructor, then the times, node id, error code and
        // error parameters go through setters. vmTaskUri, resourceKey and description are not
        // copied.
        VmInstanceInfo vmInfo = new VmInstanceInfo(vmId, vmRid, vmInstanceId, vmTemplateId, vmName, status);

        vmInfo.setBeginTime(creationBeginTime);
        vmInfo.setEndTime(creationEndTime);
        vmInfo.setVmNodeID(vmNodeId);
        
        // The stored error parameters become the error message of the info object.
        vmInfo.setErrorCode(statusErrorCode);
        vmInfo.setErrorMsg(errorMessageParameters);

        return vmInfo;
    }

    /**
     * 把VM实例记录转换为资源Map
     * @return
     */
    public Map<String, VmResourceBean> transformToResourceMap() {
        // Builds a new map with exactly four entries, each typed "String". A null field still gets
        // its key, with a null value.
        Map<String, VmResourceBean> resMap = new HashMap<String, VmResourceBean>();
        // VMTaskUri
        VmResourceBean vmTaskUriRes = new VmResourceBean();
        vmTaskUriRes.setType("String");
        vmTaskUriRes.setValue(vmTaskUri);
        // The keys are fixed names, so readers of this map must look up these exact strings.
        resMap.put("VmTaskUri", vmTaskUriRes);

        // VMInstanceID
        VmResourceBean vmInstanceIdRes = new VmResourceBean();
        vmInstanceIdRes.setType("String");
        vmInstanceIdRes.setValue(vmInstanceId);
        resMap.put("VmInstanceID", vmInstanceIdRes);
        
        // VMNodeID
        VmResourceBean vmNodeIdRes = new VmResourceBean();
        vmNodeIdRes.setType("String");
        vmNodeIdRes.setValue(vmNodeId);
        resMap.put("VmNodeID", vmNodeIdRes);

        // VMID
        VmResourceBean vmRidRes = new VmResourceBean();
        vmRidRes.setType("String");
        vmRidRes.setValue(vmRid);
        // The "VmID" entry takes vmRid, not vmId; vmId does not appear in this map.
        resMap.put("VmID", vmRidRes);

        return resMap;
    }

    /**
     * 设置错误信息，状态非空时同时更新状态
     * 
     * @param errorCode
     * @param errorParams
     * @param vmStatus 状态
     */
    public void setErrorInfo(String errorCode, String errorParams, String vmStatus) {
        // The error code is always overwritten, even with null, so passing null clears it.
        statusErrorCode = errorCode;
        // StringUtils.isEmpty treats both null and "" as empty. For example, setErrorInfo("E1",
        // "", null) leaves the code as "E1", the parameters as null and the status unchanged.
        if (!StringUtils.isEmpty(errorParams)) {
            errorMessageParameters = errorParams;
        }
        else {
            errorMessageParameters = null;
        }
        // The status is only replaced when a non-empty value is given, so error details can be
        // recorded without losing the current status.
        if (!StringUtils.isEmpty(vmStatus)) {
            status = vmStatus;
        }
    }

    public String getVmId() {
        return vmId;
    }

    public String getVmInstanceId() {
        return vmInstanceId;
    }

    public void setVmInstanceId(String vmInstanceId) {
        this.vmInstanceId = vmInstanceId;
    }
    
    public String getVmNodeId() {
		return vmNodeId;
	}

	public void setVmNodeId(String vmNodeId) {
		this.vmNodeId = vmNodeId;
	}

	public void setVmId(String vmId) {
        this.vmId = vmId;
    }

    public String getVmRid() {
        return vmRid;
    }

    public void setVmRid(String vmRid) {
        this.vmRid = vmRid;
    }

    public String getVmTemplateId() {
        return vmTemplateId;
    }

    public void setVmTemplateId(String vmTemplateId) {
        this.vmTemplateId = vmTemplateId;
    }

    public String getVmName() {
        return vmName;
    }

    public void setVmName(String vmName) {
        this.vmName = vmName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreationBeginTime() {
        return creationBeginTime;
    }

    public void setCreationBeginTime(String creationBeginTime) {
        this.creationBeginTime = creationBeginTime;
    }

    public String getCreationEndTime() {
        return creationEndTime;
    }

    public void setCreationEndTime(String creationEndTime) {
        this.creationEndTime = creationEndTime;
    }

    public String getResourceKey() {
        return resourceKey;
    }

    public void setResourceKey(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    public String getVmTaskUri() {
        return vmTaskUri;
    }

    public void setVmTaskUri(String vmTaskUri) {
        this.vmTaskUri = vmTaskUri;
    }

    public String getErrorMessageParameters() {
        return errorMessageParameters;
    }

    public void setErrorMessageParameters(String errorMessageParameters) {
        this.errorMessageParameters = errorMessageParameters;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatusErrorCode(String statusErrorCode) {
        this.statusErrorCode = statusErrorCode;
    }

    public String getStatusErrorCode() {
        return statusErrorCode;
    }

    @Override
    public String toString() {
        // Also appends Object's default toString (class name and hash code), since the class has
        // no superclass of its own.
        StringBuilder builder = new StringBuilder();
        builder.append("VMInstanceBean [vmId=").append(vmId).append(", vmRid=").append(vmRid)
                .append(", vmInstanceId=").append(vmInstanceId).append(", vmNodeId=").append(vmNodeId)
                .append(", resourceKey=").append(resourceKey).append(", vmTemplateId=")
                .append(vmTemplateId).append(", vmName=").append(vmName)
                .append(", status=").append(status).append(", creationBeginTime=")
                .append(creationBeginTime).append(", creationEndTime=").append(creationEndTime)
                .append(", vmTaskUri=").append(vmTaskUri).append(", statusErrorCode=")
                .append(statusErrorCode).append(", errorMessageParameters=")
                .append(errorMessageParameters).append(", description=").append(description)
                .append(", toString()=").append(super.toString()).append("]");
        return builder.toString();
    }

}
