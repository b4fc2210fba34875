/*
 * Names a user whose holdings are to be deleted and the organization entries to delete them from.
 * It is a plain Serializable object and does not extend the Request base.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.deployment.itfc.stack.model.data.OrgResourceToUser;

import java.io.Serializable;
import java.util.List;

/**
 * Deletes what a user holds in the given organizations.
 */
public class DeleteUserRequest implements Serializable {
    private static final long serialVersionUID = 838483531059780730L;

    private String deleteUserId;

    private List<OrgResourceToUser> orgIds;

    public String getDeleteUserId() {
        return deleteUserId;
    }

    public List<OrgResourceToUser> getOrgIds() {
        return orgIds;
    }
}
