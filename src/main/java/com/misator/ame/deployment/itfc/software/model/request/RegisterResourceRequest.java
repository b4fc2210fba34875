/*
 * Carries everything needed to register one resource: its name, type, path, description,
 * attributes and grouped sub-resources, plus a repair flag. It extends Request, so the
 * superclass's fields travel with it. All values are stored as given, with no checks.
 */
package com.misator.ame.deployment.itfc.software.model.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.deployment.itfc.model.Resource;
import com.misator.ame.deployment.itfc.model.ResourceAttribute;

import java.util.List;
import java.util.Map;

/**
 * Asks to register a resource, with its attributes and sub-resources.
 */
public class RegisterResourceRequest extends Request {
    private static final long serialVersionUID = -7814180393069742604L;

    private String resourceName;

    private String resourceType;

    private String resourcePath;

    private String description;

    /**
     * The setter keeps the caller's list reference, so later changes to that list show in this
     * request.
     */
    private List<ResourceAttribute> resourceAttributes;

    /**
     * Sub-resources by their type.
     */
    private Map<String, List<Resource>> subResources;

    /**
     * Whether an abnormal resource of the same name is repaired instead of refused.
     */
    private boolean fix;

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

    public List<ResourceAttribute> getResourceAttributes() {
        return resourceAttributes;
    }

    public void setResourceAttributes(List<ResourceAttribute> resourceAttributes) {
        this.resourceAttributes = resourceAttributes;
    }

    /**
     * Returns the held map itself, so a caller that changes it changes this request.
     */
    public Map<String, List<Resource>> getSubResources() {
        return subResources;
    }

    public void setSubResources(Map<String, List<Resource>> subResources) {
        this.subResources = subResources;
    }

    /**
     * The accessor is getFix rather than isFix; when left unset the flag is false, so a same-name
     * abnormal resource is refused.
     */
    public boolean getFix() {
        return fix;
    }

    public void setFix(boolean fix) {
        this.fix = fix;
    }
}
