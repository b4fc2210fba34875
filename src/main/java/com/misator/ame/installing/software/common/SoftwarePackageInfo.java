/*
 * Mutable holder for a package's ID, path, provider and optional parameter. It is filled through
 * the constructors and setters and then validated by SoftwareChecker.checkSoftware.
 */
package com.misator.ame.installing.software.common;

import com.misator.ame.installing.itfc.model.ProviderType;

/**
 * Software packet information
 * 
 */
public class SoftwarePackageInfo {
    /**
     * softwareID, can't be null
     */
    private String softwareID;

    /**
     * softwarePath
     */
    private String path;

    /**
     * install mode
     */
    private ProviderType provider = ProviderType.unknown;

    /**
     * parameter, can be null
     */
    private String parameter;

    public SoftwarePackageInfo(String softwareID) {
        this.softwareID = softwareID;
    }

    /**
     * Leaves softwareID and path null. SoftwareChecker rejects both, reporting the path first with
     * 401001, so callers must set them before validation.
     */
    public SoftwarePackageInfo() {
    }

    public String getSoftwareID() {
        return softwareID;
    }

    public void setSoftwareID(String softwareID) {
        this.softwareID = softwareID;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ProviderType getProvider() {
        return provider;
    }

    /**
     * Setting this is required to pass SoftwareChecker, since the field starts as
     * ProviderType.unknown.
     */
    public void setProvider(ProviderType provider) {
        this.provider = provider;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getParameter() {
        return parameter;
    }

    /**
     * Used in log output, where a parameter that was never set prints as "null".
     */
    @Override
    public String toString() {
        return String.format("id=%s, path=%s, provider=%s, parameter=%s", getSoftwareID(), getPath(), getProvider(),
                getParameter());
    }
}
