/*
 * Carries the id of the one resource to delete, alongside whatever the Request superclass holds;
 * resourceID stays null until set.
 */
package com.misator.ame.deployment.itfc.software.model.request;

import com.misator.ame.common.request.Request;

/**
 * Asks to delete a registered resource.
 */
public class DeleteResourceRequest extends Request {
    private static final long serialVersionUID = 1429962944215083836L;

    private String resourceID;

    public String getResourceID() {
        return resourceID;
    }

    public void setResourceID(String resourceID) {
        this.resourceID = resourceID;
    }
}
