/*
 * Asks for the install status of one software package on one VM, named by the VM's resource
 * manager ID and the software ID, plus a registration time. It does not extend Request, so it
 * carries no user ID or role.
 */
package com.misator.ame.vmadapter.itfc.request;

import java.io.Serializable;

/**
 * Request for the status of the install of a software package on a VM.
 */
public class QueryInstallTaskRequest implements Serializable {

    private static final long serialVersionUID = 4324077455383024564L;

    private String vmRid;

    private String softwareID;

    /**
     * A boxed Long, so it is null when unset; this class does not fix its unit.
     */
    private Long registTime;

    public QueryInstallTaskRequest() {
    }

    public String getVmRid() {
        return vmRid;
    }

    public void setVmRid(String vmRid) {
        this.vmRid = vmRid;
    }

    public String getSoftwareID() {
        return softwareID;
    }

    public void setSoftwareID(String softwareID) {
        this.softwareID = softwareID;
    }

    public Long getRegistTime() {
        return registTime;
    }

    public void setRegistTime(Long registTime) {
        this.registTime = registTime;
    }

    @Override
    public String toString() {
        return "QueryInstallTaskRequest [vmRid=" + vmRid + ", softwareID=" + softwareID + ", registTime=" + registTime
                + "]";
    }
}
