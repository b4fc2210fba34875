/*
 * Holds the install record of one software package on one VM. The three-argument constructor opens
 * a record: it copies the package ID and name from a SoftwareInfo and sets the status to the name
 * of InstallStatus.INSTALLING. It also copies the type, path, OS type and the four command strings
 * out of the package's install parameter map. Later steps change the status and error code through
 * the setters, and version is set only by its setter.
 */
package com.misator.ame.vmadapter.itfc.model;

import java.io.Serializable;
import java.util.Map;

/**
 * The install record of a software package on a VM, as stored in softwareinstallinfo.
 */
public class SoftwareInstallInfoBean implements Serializable {

    private static final long serialVersionUID = 5621189797341837212L;

    /**
     * A boxed Long, so a record built by the no-argument constructor has a null start time rather
     * than zero.
     */
    private Long startTime;

    private String vmid;

    /**
     * Holds an InstallStatus name as a string, e.g. "INSTALLING" after the three-argument
     * constructor; setStatus accepts any string, not only those names.
     */
    private String status;

    private String softwareID;

    private String softwareName;

    private String softwareType;

    private String version;

    private String path;

    private String applySystem;

    private String installCmd;

    private String uninstallCmd;

    private String startCmd;

    private String stopCmd;

    private String errorCode;

    public SoftwareInstallInfoBean() {
    }

    /**
     * A new install of a software package on a VM, in status INSTALLING.
     *
     * @param software the software package
     * @param vmid the VM
     * @param startTime the time the install starts, in UTC milliseconds
     */
    public SoftwareInstallInfoBean(SoftwareInfo software, String vmid, long startTime) {
        // software must not be null, since its getters are called without a check.
        this.vmid = vmid;
        this.startTime = startTime;
        // toString of an enum constant with no override returns its name, here "INSTALLING".
        this.status = InstallStatus.INSTALLING.toString();
        this.softwareID = software.getSoftwareID();
        this.softwareName = software.getSoftwareName();
        Map<String, String> installParams = software.getSoftInstallParams();
        // With a null parameter map all seven derived fields stay null; a missing key likewise
        // leaves its field null, because Map.get returns null for it.
        if (installParams != null) {
            // The map keys differ from the field names: "Provider" fills softwareType,
            // "DestinationPath" fills path and "OSType" fills applySystem.
            this.softwareType = installParams.get("Provider");
            this.path = installParams.get("DestinationPath");
            this.applySystem = installParams.get("OSType");
            this.installCmd = installParams.get("InstallCommands");
            this.uninstallCmd = installParams.get("UninstallCommands");
            this.startCmd = installParams.get("StartCommands");
            this.stopCmd = installParams.get("StopCommands");
        }
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public String getVmid() {
        return vmid;
    }

    public void setVmid(String vmid) {
        this.vmid = vmid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSoftwareID() {
        return softwareID;
    }

    public void setSoftwareID(String softwareID) {
        this.softwareID = softwareID;
    }

    /**
     * softwareName has no setter, so only the three-argument constructor sets it.
     */
    public String getSoftwareName() {
        return softwareName;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getApplySystem() {
        return applySystem;
    }

    public void setApplySystem(String applySystem) {
        this.applySystem = applySystem;
    }

    public String getInstallCmd() {
        return installCmd;
    }

    public void setInstallCmd(String installCmd) {
        this.installCmd = installCmd;
    }

    public String getUninstallCmd() {
        return uninstallCmd;
    }

    public void setUninstallCmd(String uninstallCmd) {
        this.uninstallCmd = uninstallCmd;
    }

    public String getStartCmd() {
        return startCmd;
    }

    public void setStartCmd(String startCmd) {
        this.startCmd = startCmd;
    }

    public String getStopCmd() {
        return stopCmd;
    }

    public void setStopCmd(String stopCmd) {
        this.stopCmd = stopCmd;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // Only identity, status, start time and error code are printed; the type, path and command
        // strings are left out.
        return "SoftwareInstallInfoBean [vmid=" + vmid + ", softwareID=" + softwareID + ", softwareName="
                + softwareName + ", status=" + status + ", startTime=" + startTime + ", errorCode=" + errorCode + "]";
    }
}
