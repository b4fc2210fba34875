package com.misator.ame.deployment.itfc.software.data;

import java.io.Serializable;

/**
 * One organization of a user being removed, and the user who takes over his resources there.
 * The organization id "1" stands for the system tenant.
 */
public class RemoveUserOrgInfo implements Serializable {
    private static final long serialVersionUID = -184952864049848226L;

    private String orgID;

    private String targetUserID;

    public String getOrgID() {
        return orgID;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    public String getTargetUserID() {
        return targetUserID;
    }

    public void setTargetUserID(String targetUserID) {
        this.targetUserID = targetUserID;
    }
}
