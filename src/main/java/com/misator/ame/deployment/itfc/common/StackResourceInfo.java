/*
 * Serializable record of one stack resource. Six of its values (name, physical id, status, type
 * and the two creation times) have no setters, so only the six-argument constructor can give them
 * values; the remaining fields are filled through setters afterwards. With the no-argument
 * constructor those six stay null, since no method here changes them.
 */
package com.misator.ame.deployment.itfc.common;

import java.io.Serializable;
import java.util.Map;

/**
 * One resource of a stack as the engine reports it: identity, type, status with its reason and
 * error code, creation times and, when asked for, its details.
 */
public class StackResourceInfo implements Serializable {
    /**
     * Fixed so earlier serialized instances still deserialize.
     */
    private static final long serialVersionUID = 5522828602342806476L;

    private String stackID;

    private String stackResourceName;

    /**
     * Key of the resource in the stack template.
     */
    private String stackResourceKey;

    private String physicalResourceID;

    /**
     * Template type, for example "GM::Instance".
     */
    private String resourceType;

    private StackResourceStatus resourceStatus;

    /**
     * Error message of the status, keyed by language.
     */
    private Map<String, String> resourceStatusReason;

    /**
     * An int, so it reads 0 when never set.
     */
    private int stackStatusErrorCode;

    private String createBeginTime;

    private String createEndTime;

    private String description;

    /**
     * Details of the resource, filled only when a single resource is described.
     */
    private StackResAttribute medaDate;

    public StackResourceInfo() {
    }

    /**
     * Takes the status before the type, unlike the field order. Swapping those two fails to
     * compile because status is the enum, but swapping the begin and end times, both strings,
     * compiles and silently stores them reversed.
     */
    public StackResourceInfo(String stackResourceName, String physicalResourceID,
            StackResourceStatus resourceStatus, String resourceType, String createBeginTime,
            String createEndTime) {
        this.stackResourceName = stackResourceName;
        this.physicalResourceID = physicalResourceID;
        this.resourceStatus = resourceStatus;
        this.resourceType = resourceType;
        this.createBeginTime = createBeginTime;
        this.createEndTime = createEndTime;
    }

    public String getStackID() {
        return stackID;
    }

    /**
     * Neither constructor sets the stack id, so it stays null until this setter runs.
     */
    public void setStackID(String stackID) {
        this.stackID = stackID;
    }

    public String getStackResourceName() {
        return stackResourceName;
    }

    public String getStackResourceKey() {
        return stackResourceKey;
    }

    public void setStackResourceKey(String stackResourceKey) {
        this.stackResourceKey = stackResourceKey;
    }

    public String getPhysicalResourceID() {
        return physicalResourceID;
    }

    public String getResourceType() {
        return resourceType;
    }

    public StackResourceStatus getResourceStatus() {
        return resourceStatus;
    }

    /**
     * Returns the stored map itself, so changes a caller makes to it show in this object.
     */
    public Map<String, String> getResourceStatusReason() {
        return resourceStatusReason;
    }

    public void setResourceStatusReason(Map<String, String> resourceStatusReason) {
        this.resourceStatusReason = resourceStatusReason;
    }

    public int getStackStatusErrorCode() {
        return stackStatusErrorCode;
    }

    public void setStackStatusErrorCode(int stackStatusErrorCode) {
        this.stackStatusErrorCode = stackStatusErrorCode;
    }

    public String getCreateBeginTime() {
        return createBeginTime;
    }

    public String getCreateEndTime() {
        return createEndTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Null unless setMedaDate was called; neither constructor sets it.
     */
    public StackResAttribute getMedaDate() {
        return medaDate;
    }

    public void setMedaDate(StackResAttribute medaDate) {
        this.medaDate = medaDate;
    }
}
