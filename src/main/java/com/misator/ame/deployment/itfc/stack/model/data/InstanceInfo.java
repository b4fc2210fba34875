/*
 * Gathers the displayed facts of one application instance: id, name and StackStatus, the org,
 * orgVDC and vpc it belongs to, creator and creation times, creation progress, health and VM
 * counts, users, and status reasons. It is a plain bean filled field by field through setters,
 * with no checks between fields. The fields are independent, so setting instanceStatus does not
 * touch healthStatus or the reason map.
 */
package com.misator.ame.deployment.itfc.stack.model.data;

import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * An application (service instance) as the portal shows it.
 */
public class InstanceInfo implements Serializable {
    private static final long serialVersionUID = 806283881413398822L;

    private String instanceID;

    private String instanceName;

    private StackStatus instanceStatus;

    private String orgID;

    private String orgVDCID;

    private String vpcID;

    private String description;

    private String creator;

    private String creatorName;

    /**
     * Start and end of creation are free strings, and no order between them is checked.
     */
    private String creationStartTime;

    private String creationEndTime;

    /**
     * Progress is kept as a string, so no numeric range is enforced here.
     */
    private String stackCreatePercent;

    private String healthStatus;

    /**
     * Primitive int counts default to 0, so an instance whose counts were never set holds the same
     * value as one with no stopped or faulty VMs.
     */
    private int stoppedVmNum;

    private int faultVmNum;

    private List<UserInfo> userInfo;

    /**
     * Reasons are held as string pairs; the setter keeps the given map reference and the getter
     * hands that same map back, so changes made through either show in both.
     */
    private Map<String, String> stackStatusReason;

    public String getInstanceID() {
        return instanceID;
    }

    public void setInstanceID(String instanceID) {
        this.instanceID = instanceID;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public StackStatus getInstanceStatus() {
        return instanceStatus;
    }

    public void setInstanceStatus(StackStatus instanceStatus) {
        this.instanceStatus = instanceStatus;
    }

    public String getOrgID() {
        return orgID;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    public void setOrgVDCID(String orgVDCID) {
        this.orgVDCID = orgVDCID;
    }

    public void setVpcID(String vpcID) {
        this.vpcID = vpcID;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreationStartTime(String creationStartTime) {
        this.creationStartTime = creationStartTime;
    }

    public void setCreationEndTime(String creationEndTime) {
        this.creationEndTime = creationEndTime;
    }

    public void setStackCreatePercent(String stackCreatePercent) {
        this.stackCreatePercent = stackCreatePercent;
    }

    public String getHealthStatus() {
        return healthStatus;
    }

    public void setHealthStatus(String healthStatus) {
        this.healthStatus = healthStatus;
    }

    public void setStoppedVmNum(int stoppedVmNum) {
        this.stoppedVmNum = stoppedVmNum;
    }

    public void setFaultVmNum(int faultVmNum) {
        this.faultVmNum = faultVmNum;
    }

    public void setUserInfo(List<UserInfo> userInfo) {
        this.userInfo = userInfo;
    }

    public Map<String, String> getStackStatusReason() {
        return stackStatusReason;
    }

    public void setStackStatusReason(Map<String, String> stackStatusReason) {
        this.stackStatusReason = stackStatusReason;
    }
}
