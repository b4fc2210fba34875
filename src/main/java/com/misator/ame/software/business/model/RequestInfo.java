/*
 * Carries the caller and target-node details of one software request as a mutable bean. The
 * argument constructors set the physical resource, OS type, node and stack, and the longer one
 * also sets the VM instance ID. User ID and role are set only through setters, and any field not
 * set stays null.
 */
package com.misator.ame.software.business.model;

import com.misator.ame.installing.itfc.model.OsType;

/**
 * 用户请求信息信息
 */
public class RequestInfo {
    private String userID = null;
    private String userRole = null;
    private String nodeID = null;
    private String nodeIP = null;
    private String physicalID = null;
    private String stackID = null;
    /**
     * Read and written through getOSType and setOSType rather than accessors named after the
     * field; null until a constructor or setter assigns it.
     */
    private OsType eOsType;
    //vm云主机实例ID
    private String vmInstanceId;

    /**
     * Leaves every field null, for callers that fill the bean through setters.
     */
    public RequestInfo() {

    }

    /**
     * 构造函数.
     *
     * @param physicalID 物理资源ID
     * @param eOsType    系统类型
     * @param nodeID     节点ID
     * @param nodeIP     节点IP
     * @param stackID    STACKid
     */
    public RequestInfo(String physicalID, OsType eOsType, String nodeID, String nodeIP, String stackID) {
        this.physicalID = physicalID;
        this.eOsType = eOsType;
        this.nodeID = nodeID;
        this.nodeIP = nodeIP;
        this.stackID = stackID;
    }

    /**
     * Same as the five-argument constructor plus the VM instance ID, which the five-argument form
     * leaves null.
     */
    public RequestInfo(String physicalID, OsType osType, String nodeID, String nodeIp, String stackId, String vmInstanceId) {
        this.physicalID = physicalID;
        this.eOsType = osType;
        this.nodeID = nodeID;
        this.nodeIP = nodeIp;
        this.stackID = stackId;
        this.vmInstanceId = vmInstanceId;
    }
    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getNodeID() {
        return nodeID;
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    public String getNodeIP() {
        return nodeIP;
    }

    public void setNodeIP(String nodeIP) {
        this.nodeIP = nodeIP;
    }

    public String getPhysicalID() {
        return physicalID;
    }

    public void setPhysicalID(String physicalID) {
        this.physicalID = physicalID;
    }

    public String getStackID() {
        return stackID;
    }

    public void setStackID(String stackID) {
        this.stackID = stackID;
    }

    /**
     * 获取操作系统类型
     *
     * @return OSType
     */
    public OsType getOSType() {
        return eOsType;
    }

    /**
     * 设置操作系统类型
     *
     * @param eOsType eOsType
     */
    public void setOSType(OsType eOsType) {
        this.eOsType = eOsType;
    }

    /**
     * Builds a bracketed field=value list for logging; a null field appears as the text null,
     * because StringBuilder.append writes "null" for a null reference.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("RequestInfo [userID=");
        builder.append(userID);
        builder.append(", userRole=");
        builder.append(userRole);
        builder.append(", nodeID=");
        builder.append(nodeID);
        builder.append(", nodeIP=");
        builder.append(nodeIP);
        builder.append(", physicalID=");
        builder.append(physicalID);
        builder.append(", stackID=");
        builder.append(stackID);
        builder.append(", eOsType=");
        builder.append(eOsType);
        builder.append("]");
        return builder.toString();
    }

    /**
     * Plain accessor with no default; the value comes from the six-argument constructor or
     * setVmInstanceId.
     */
    public String getVmInstanceId() {
        return vmInstanceId;
    }

    public void setVmInstanceId(String vmInstanceId) {
        this.vmInstanceId = vmInstanceId;
    }
}
