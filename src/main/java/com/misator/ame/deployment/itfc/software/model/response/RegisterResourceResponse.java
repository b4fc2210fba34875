/*
 * Reports a newly registered resource back by id, name and description, on top of the inherited
 * Response fields.
 */
package com.misator.ame.deployment.itfc.software.model.response;

import com.misator.ame.common.response.Response;

/**
 * Answers a registration with the id and name of the new resource.
 */
public class RegisterResourceResponse extends Response {
    private static final long serialVersionUID = -8805271231374970838L;

    /**
     * Like resourceName and description, this field starts null and is filled only through its
     * setter.
     */
    private String resourceID;

    private String resourceName;

    private String description;

    public String getResourceID() {
        return resourceID;
    }

    public void setResourceID(String resourceID) {
        this.resourceID = resourceID;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
