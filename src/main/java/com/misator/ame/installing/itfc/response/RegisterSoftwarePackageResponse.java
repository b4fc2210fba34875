package com.misator.ame.installing.itfc.response;

import com.misator.ame.common.response.Response;

/**
 * Response to a registration of a software package: the software ID given to it.
 */
public class RegisterSoftwarePackageResponse extends Response {

    private static final long serialVersionUID = 1793454508794616920L;

    private String softwareID;

    public RegisterSoftwarePackageResponse() {
    }

    public String getSoftwareID() {
        return softwareID;
    }

    public void setSoftwareID(String softwareID) {
        this.softwareID = softwareID;
    }
}
