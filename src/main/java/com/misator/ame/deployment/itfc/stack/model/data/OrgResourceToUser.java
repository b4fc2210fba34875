package com.misator.ame.deployment.itfc.stack.model.data;

import java.io.Serializable;

/**
 * A user and the organization whose resources he holds.
 */
public class OrgResourceToUser implements Serializable {
    private static final long serialVersionUID = 969163270763190180L;

    private String userID;

    private String orgID;

    public String getUserID() {
        return userID;
    }

    public String getOrgID() {
        return orgID;
    }
}
