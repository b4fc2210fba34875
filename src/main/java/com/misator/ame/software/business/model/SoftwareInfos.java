/*
 * Mutable bean describing one software package: its ID, name and version, a map of named parameter
 * maps, and a flat map of install parameters.
 */
package com.misator.ame.software.business.model;

import java.util.Map;

/**
 * 软件包信息
 */
public class SoftwareInfos {
    private String softwareID = null;
    private String version;
    private String softwareName = null;
    private Map<String, Map<String, String>> params;

    private Map<String, String> softInstallParams;

    public SoftwareInfos() {

    }

    /**
     * Stores the arguments as given, so an ID passed here is not trimmed, unlike one passed to
     * setSoftwareID; the maps are kept by reference, not copied.
     */
    public SoftwareInfos(String softwareName, String softwareID, String version, Map<String, Map<String, String>> params,
                         Map<String, String> softInstallParams) {
        this.softwareName = softwareName;
        this.softwareID = softwareID;
        this.version = version;
        this.params = params;
        this.softInstallParams = softInstallParams;
    }

    public Map<String, String> getSoftInstallParams() {
        return softInstallParams;
    }

    public void setSoftInstallParams(Map<String, String> softInstallParams) {
        this.softInstallParams = softInstallParams;
    }

    public String getSoftwareID() {
        return softwareID;
    }

    public void setSoftwareID(String softwareID) {
        // Trims surrounding whitespace, so " pkg1 " is stored as "pkg1"; a null argument throws
        // NullPointerException because trim is called on it.
        this.softwareID = softwareID.trim();
    }

    public Map<String, Map<String, String>> getParams() {
        return params;
    }

    public void setParams(Map<String, Map<String, String>> params) {
        this.params = params;
    }

    public void setSoftwareName(String softwareName) {
        this.softwareName = softwareName;
    }

    public String getSoftwareName() {
        return softwareName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
