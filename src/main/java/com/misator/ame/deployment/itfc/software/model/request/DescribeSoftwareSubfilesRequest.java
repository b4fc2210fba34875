package com.misator.ame.deployment.itfc.software.model.request;

import java.io.Serializable;

/**
 * Asks for the names of the sub-files of a software package.
 */
public class DescribeSoftwareSubfilesRequest implements Serializable {
    private static final long serialVersionUID = 105531026964432129L;

    private String softwareID;

    public String getSoftwareID() {
        return softwareID;
    }

    public void setSoftwareID(String softwareID) {
        this.softwareID = softwareID;
    }
}
