/*
 * Carries a VM as the resource manager reports it: identifiers, placement from data center down to
 * resource pool, status strings, CPU and memory usage, and its NIC list. Every field has a setter,
 * but only id and statusStr have getters. Apart from toString, no method of this class reads the
 * other fields back. toString prints only id, visibleId, name, urn, statusStr and the NICs.
 */
package com.misator.ame.vmadapter.itfc.model;

import java.io.Serializable;
import java.util.List;

/**
 * A VM as the resource manager reports it: placement, status, usage and NICs.
 */
public class VmInfoIrm implements Serializable {

    private static final long serialVersionUID = 679619244090082736L;

    private String id;

    private String visibleId;

    private String name;

    private String description;

    private String urn;

    private String uri;

    private String dc;

    private String zone;

    private String location;

    private String hostUrn;

    private String hypervisorId;

    private String resourcepool;

    private String vmType;

    /**
     * The status is a free string, not a value of any enum shown here.
     */
    private String statusStr;

    private String osStatusStr;

    private String cdRomStatus;

    private String pvDriverStatus;

    private String toolInstallStatus;

    /**
     * The usage rates come as strings, while cpuUsage and memUsage below are ints; each is set on
     * its own, with nothing tying the two forms together.
     */
    private String cpuUsageRate;

    private String memUsageRate;

    /**
     * A primitive int, so an unset usage reads as 0 rather than null.
     */
    private int cpuUsage;

    private int memUsage;

    /**
     * toString prints this list through each NicInfo's own toString.
     */
    private List<NicInfo> nics;

    public VmInfoIrm() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVisibleId(String visibleId) {
        this.visibleId = visibleId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrn(String urn) {
        this.urn = urn;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setHostUrn(String hostUrn) {
        this.hostUrn = hostUrn;
    }

    public void setHypervisorId(String hypervisorId) {
        this.hypervisorId = hypervisorId;
    }

    public void setResourcepool(String resourcepool) {
        this.resourcepool = resourcepool;
    }

    public void setVmType(String vmType) {
        this.vmType = vmType;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public void setOsStatusStr(String osStatusStr) {
        this.osStatusStr = osStatusStr;
    }

    public void setCdRomStatus(String cdRomStatus) {
        this.cdRomStatus = cdRomStatus;
    }

    public void setPvDriverStatus(String pvDriverStatus) {
        this.pvDriverStatus = pvDriverStatus;
    }

    public void setToolInstallStatus(String toolInstallStatus) {
        this.toolInstallStatus = toolInstallStatus;
    }

    public void setCpuUsageRate(String cpuUsageRate) {
        this.cpuUsageRate = cpuUsageRate;
    }

    public void setMemUsageRate(String memUsageRate) {
        this.memUsageRate = memUsageRate;
    }

    public void setCpuUsage(int cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public void setMemUsage(int memUsage) {
        this.memUsage = memUsage;
    }

    public void setNics(List<NicInfo> nics) {
        this.nics = nics;
    }

    @Override
    public String toString() {
        // Placement, usage and driver fields are left out of the string.
        return "VmInfoIrm [id=" + id + ", visibleId=" + visibleId + ", name=" + name + ", urn=" + urn
                + ", statusStr=" + statusStr + ", nics=" + nics + "]";
    }
}
