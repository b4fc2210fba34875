/*
 * Serializable record pairing a software ID with its package path. The ID is fixed at
 * construction, while the path can be replaced later.
 */
package com.misator.ame.installing.itfc.model;

import java.io.Serializable;

/**
 * A registered software package: its ID and the path of its file.
 */
public class SoftwareInfo implements Serializable {

    private static final long serialVersionUID = -4409457542215427018L;

    private String softwareID;

    private String path;

    /**
     * Leaves both fields null; the ID then stays null, since no setter exists for it.
     */
    public SoftwareInfo() {
    }

    public SoftwareInfo(String softwareID, String path) {
        this.softwareID = softwareID;
        this.path = path;
    }

    public String getSoftwareID() {
        return softwareID;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
