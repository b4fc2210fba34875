/*
 * Names a resource by resourceID and carries the name, type, path, description and attributes to
 * give it, all as plain set-and-get fields on top of Request.
 */
package com.misator.ame.deployment.itfc.software.model.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.deployment.itfc.model.ResourceAttribute;

import java.util.List;

/**
 * Asks to change a registered resource.
 */
public class UpdateResourceRequest extends Request {
    private static final long serialVersionUID = -8970372671081777903L;

    /**
     * Identifies which resource the other fields apply to; it is the only field here that selects
     * rather than describes.
     */
    private String resourceID;

    private String resourceName;

    private String resourceType;

    private String resourcePath;

    private String description;

    /**
     * Singular name, so its accessors are getResourceAttribute and setResourceAttribute, unlike
     * resourceAttributes in RegisterResourceRequest; it still holds a list.
     */
    private List<ResourceAttribute> resourceAttribute;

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

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ResourceAttribute> getResourceAttribute() {
        return resourceAttribute;
    }

    public void setResourceAttribute(List<ResourceAttribute> resourceAttribute) {
        this.resourceAttribute = resourceAttribute;
    }
}
