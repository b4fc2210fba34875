/*
 * Serializable bean for one VM in a batch install: the VM's identifiers, name, private IP and OS
 * type, the SoftwareInfo packages to install on it, and the sub-task ID the install is tracked
 * under.
 */
package com.misator.ame.vmadapter.itfc.model;

import com.misator.ame.installing.itfc.model.OsType;

import java.io.Serializable;
import java.util.List;

/**
 * One VM of a batch install: the VM and the software packages to install on it.
 */
public class BatchInstallInfos implements Serializable {

    private static final long serialVersionUID = 55688028977181390L;

    private String id;

    private String rid;

    private String vmName;

    private String privateIP;

    private OsType osType;

    /**
     * Stored as given, and the getter returns that same list, so changes made through it alter
     * this object; it is null until set.
     */
    private List<SoftwareInfo> vmSoftwareInfos;

    /**
     * Starts at -1 and keeps that value until setSubTaskID is called, so a toString before then
     * shows subTaskID=-1.
     */
    private long subTaskID = -1L;

    public BatchInstallInfos() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getVmName() {
        return vmName;
    }

    public void setVmName(String vmName) {
        this.vmName = vmName;
    }

    public String getPrivateIP() {
        return privateIP;
    }

    public void setPrivateIP(String privateIP) {
        this.privateIP = privateIP;
    }

    public OsType getOsType() {
        return osType;
    }

    public void setOsType(OsType osType) {
        this.osType = osType;
    }

    public List<SoftwareInfo> getVmSoftwareInfos() {
        return vmSoftwareInfos;
    }

    public void setVmSoftwareInfos(List<SoftwareInfo> vmSoftwareInfos) {
        this.vmSoftwareInfos = vmSoftwareInfos;
    }

    public long getSubTaskID() {
        return subTaskID;
    }

    public void setSubTaskID(long subTaskID) {
        this.subTaskID = subTaskID;
    }

    @Override
    public String toString() {
        // The package list is printed through List.toString, so each SoftwareInfo contributes its
        // own toString text.
        return "BatchInstallInfos [id=" + id + ", rid=" + rid + ", vmName=" + vmName + ", privateIP=" + privateIP
                + ", osType=" + osType + ", vmSoftwareInfos=" + vmSoftwareInfos + ", subTaskID=" + subTaskID + "]";
    }
}
