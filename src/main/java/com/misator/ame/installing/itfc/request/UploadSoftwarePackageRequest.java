/*
 * Serializable, mutable carrier for uploading a registered package to a node: its ID, IP,
 * operating system, VM instance, the software ID and the destination path. All fields start null
 * and are set one by one through setters.
 */
package com.misator.ame.installing.itfc.request;

import com.misator.ame.installing.itfc.model.OsType;

import java.io.Serializable;

/**
 * Request to upload a registered software package to a node.
 */
public class UploadSoftwarePackageRequest implements Serializable {

    private static final long serialVersionUID = 1798804825663603432L;

    private String nodeID;

    private String nodeIP;

    /**
     * Accessed through getOSType and setOSType, spelled with a capital S.
     */
    private OsType osType;

    private String vmInstanceId;

    private String softwareID;

    /**
     * Where on the node the package goes; no format or OS-specific check is made on it here.
     */
    private String destPath;

    public UploadSoftwarePackageRequest() {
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

    public OsType getOSType() {
        return osType;
    }

    public void setOSType(OsType osType) {
        this.osType = osType;
    }

    public String getVmInstanceId() {
        return vmInstanceId;
    }

    public void setVmInstanceId(String vmInstanceId) {
        this.vmInstanceId = vmInstanceId;
    }

    public String getSoftwareID() {
        return softwareID;
    }

    public void setSoftwareID(String softwareID) {
        this.softwareID = softwareID;
    }

    public String getDestPath() {
        return destPath;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }
}
