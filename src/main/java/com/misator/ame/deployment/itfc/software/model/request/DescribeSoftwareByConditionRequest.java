/*
 * Carries software lookup conditions as a plain serializable bean; unlike the other requests here
 * it does not extend Request, so it holds no fields from that superclass. Name, type and status
 * are single strings, and attributes is a list.
 */
package com.misator.ame.deployment.itfc.software.model.request;

import com.misator.ame.deployment.itfc.model.ResourceAttribute;

import java.io.Serializable;
import java.util.List;

/**
 * Asks for software resources by name, type, status and attributes.
 */
public class DescribeSoftwareByConditionRequest implements Serializable {
    private static final long serialVersionUID = -2251929146481497534L;

    private String resourceName;

    /**
     * A single type string, where DescribeResourcesRequest takes a list of types.
     */
    private String resourceType;

    private String status;

    private List<ResourceAttribute> attributes;

    /**
     * Whether only top-level resources are listed.
     */
    private boolean onlyParent;

    /**
     * Whether system resources are left out when filtering by organization.
     */
    private boolean filterSystem;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<ResourceAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<ResourceAttribute> attributes) {
        this.attributes = attributes;
    }

    /**
     * Both flags are primitives that default to false, so an unset request lists child resources
     * too and keeps system resources.
     */
    public boolean isOnlyParent() {
        return onlyParent;
    }

    public void setOnlyParent(boolean onlyParent) {
        this.onlyParent = onlyParent;
    }

    public boolean isFilterSystem() {
        return filterSystem;
    }

    public void setFilterSystem(boolean filterSystem) {
        this.filterSystem = filterSystem;
    }
}
