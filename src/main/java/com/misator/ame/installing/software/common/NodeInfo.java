/*
 * Describes one node. Its ID is computed from the name with MD5.digest at construction and cannot
 * change afterwards. IP, OS type and VM instance ID start null and are filled in through setters,
 * and toString prints everything except the VM instance ID.
 */
package com.misator.ame.installing.software.common;

import com.misator.ame.installing.common.MD5;
import com.misator.ame.installing.itfc.model.OsType;

/**
 * node information
 * 
 */
public class NodeInfo {
    private String nodeID;
    private String nodeName;
    private String nodeIP;
    private OsType nodeOSType;
    private String vmInstanceId;

    public NodeInfo(String nodeName) {
        // The ID depends only on the name passed here, and nodeName has no setter, so the two stay
        // consistent for the object's lifetime.
        this.nodeID = MD5.digest(nodeName);
        this.nodeName = nodeName;
    }

    public String getNodeID() {
        return nodeID;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getNodeIP() {
        return nodeIP;
    }

    public void setNodeIP(String nodeIP) {
        this.nodeIP = nodeIP;
    }

    public OsType getNodeOSType() {
        return nodeOSType;
    }

    public void setNodeOSType(OsType nodeOSType) {
        this.nodeOSType = nodeOSType;
    }

    @Override
    public String toString() {
        return String.format("id=%s, name=%s, ip=%s, type=%s", getNodeID(), getNodeName(), getNodeIP(), getNodeOSType());
    }

    public String getVmInstanceId() {
        return vmInstanceId;
    }

    public void setVmInstanceId(String vmInstanceId) {
        this.vmInstanceId = vmInstanceId;
    }
}
