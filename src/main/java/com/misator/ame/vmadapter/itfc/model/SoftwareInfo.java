/*
 * Carries one software package to install: its ID and name, a flat map of install parameters, a
 * nested map of parameters, and lists of sub-resources keyed by string. SoftwareInstallInfoBean
 * reads the flat install map when it builds an install record, so the keys in that map decide
 * which record fields get set. No field is filled by default, so every map can be null.
 */
package com.misator.ame.vmadapter.itfc.model;

import com.misator.ame.deployment.itfc.model.Resource;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One software package to install on a VM: its install attributes and parameters and its sub-resources.
 */
public class SoftwareInfo implements Serializable {

    private static final long serialVersionUID = -3017074123973754126L;

    private String softwareID;

    private String softwareName;

    /**
     * SoftwareInstallInfoBean's constructor reads keys such as "Provider" and "InstallCommands"
     * from this map; a null map leaves all of those record fields null.
     */
    private Map<String, String> softInstallParams;

    private Map<String, Map<String, String>> params;

    private Map<String, List<Resource>> subResources;

    public SoftwareInfo() {
    }

    public String getSoftwareID() {
        return softwareID;
    }

    public void setSoftwareID(String softwareID) {
        this.softwareID = softwareID;
    }

    public String getSoftwareName() {
        return softwareName;
    }

    public void setSoftwareName(String softwareName) {
        this.softwareName = softwareName;
    }

    public Map<String, String> getSoftInstallParams() {
        return softInstallParams;
    }

    public void setSoftInstallParams(Map<String, String> softInstallParams) {
        this.softInstallParams = softInstallParams;
    }

    public Map<String, Map<String, String>> getParams() {
        return params;
    }

    public void setParams(Map<String, Map<String, String>> params) {
        this.params = params;
    }

    public Map<String, List<Resource>> getSubResources() {
        return subResources;
    }

    public void setSubResources(Map<String, List<Resource>> subResources) {
        this.subResources = subResources;
    }

    @Override
    public String toString() {
        // subResources is left out of the string.
        return "SoftwareInfo [softwareID=" + softwareID + ", softwareName=" + softwareName + ", softInstallParams="
                + softInstallParams + ", params=" + params + "]";
    }
}
