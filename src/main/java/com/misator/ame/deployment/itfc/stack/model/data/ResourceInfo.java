/*
 * Gathers what the deployment report shows of one application resource. That is its stack and
 * logical name, the physical ID behind it, its type and status, the reason and error code for that
 * status, a description, and its creation begin and end times. It is filled through one setter per
 * field and declares no getters. Extra attributes hang off medaDate as an InstanceResAttribute.
 */
package com.misator.ame.deployment.itfc.stack.model.data;

import com.misator.ame.deployment.itfc.stack.model.types.ResourceStatus;

import java.io.Serializable;
import java.util.Map;

/**
 * A resource of an application as the deployment report shows it.
 */
public class ResourceInfo implements Serializable {
    private static final long serialVersionUID = 1061770008056024226L;

    private String stackID;

    private String stackResourceName;

    private String physicalResourceID;

    private String resourceType;

    private ResourceStatus resourceStatus;

    /**
     * The status reason is a map of strings rather than a single text, so several keyed entries
     * can be carried.
     */
    private Map<String, String> resourceStatusReason;

    /**
     * An int error code, so it reads 0 when never set.
     */
    private int stackStatusErrorCode;

    private String description;

    /**
     * Begin and end times are kept as strings, in whatever format the caller passes.
     */
    private String createBeginTime;

    private String createEndTime;

    /**
     * Holds the resource's attribute list and stays null until setMedaDate is called.
     */
    private InstanceResAttribute medaDate;

    public void setStackID(String stackID) {
        this.stackID = stackID;
    }

    public void setStackResourceName(String stackResourceName) {
        this.stackResourceName = stackResourceName;
    }

    public void setPhysicalResourceID(String physicalResourceID) {
        this.physicalResourceID = physicalResourceID;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setResourceStatus(ResourceStatus resourceStatus) {
        this.resourceStatus = resourceStatus;
    }

    public void setResourceStatusReason(Map<String, String> resourceStatusReason) {
        this.resourceStatusReason = resourceStatusReason;
    }

    public void setStackStatusErrorCode(int stackStatusErrorCode) {
        this.stackStatusErrorCode = stackStatusErrorCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreateBeginTime(String createBeginTime) {
        this.createBeginTime = createBeginTime;
    }

    public void setCreateEndTime(String createEndTime) {
        this.createEndTime = createEndTime;
    }

    public void setMedaDate(InstanceResAttribute medaDate) {
        this.medaDate = medaDate;
    }
}
