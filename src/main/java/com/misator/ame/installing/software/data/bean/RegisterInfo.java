/*
 * Registration row pairing a software ID with its package path. Both setters trim their input and
 * replace null with an empty string, and toSoftwareInfo converts a row into the SoftwareInfo
 * model.
 */
package com.misator.ame.installing.software.data.bean;

import com.misator.ame.installing.itfc.model.SoftwareInfo;

/**
 * software package registration record
 *
 */
public class RegisterInfo {
    private String softwareID;
    private String softwarePath;

    public String getSoftwareID() {
        return softwareID;
    }

    public void setSoftwareID(String softwareID) {
        if (null != softwareID) {
            this.softwareID = softwareID.trim();
        } else {
            this.softwareID = "";
        }
    }

    public String getSoftwarePath() {
        return softwarePath;
    }

    public void setSoftwarePath(String softwarePath) {
        if (null != softwarePath) {
            this.softwarePath = softwarePath.trim();
        } else {
            this.softwarePath = "";
        }
    }

    /**
     * Reads the fields directly, so a field whose setter never ran is passed to SoftwareInfo as
     * null rather than as an empty string.
     */
    public static SoftwareInfo toSoftwareInfo(RegisterInfo registerInfo) {
        return new SoftwareInfo(registerInfo.softwareID, registerInfo.softwarePath);
    }
}
