package com.misator.ame.deployment.itfc.software.model.request;

import com.misator.ame.common.request.Request;

/**
 * Asks whether one more software package may be registered.
 */
public class CheckPackageRequest extends Request {
    private static final long serialVersionUID = 6294841793636744006L;

    /**
     * "0" for a system package, otherwise a package of an organization.
     */
    private String registerType;

    private String orgID;

    public String getRegisterType() {
        return registerType;
    }

    public void setRegisterType(String registerType) {
        this.registerType = registerType;
    }

    public String getOrgID() {
        return orgID;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }
}
