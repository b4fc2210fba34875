/*
 * Holds one application as the engine stores it. That covers its identity, organization, VDC and
 * VPC, creating user, template, creation times, status with reason and error code, progress,
 * health, and lists of users, outputs and parameters. Most fields have a getter and setter, but
 * stackName and creationBeginTime are set only through the four-argument constructor. check()
 * tells whether the ID and name are present before the stack is stored. toInstanceInfo copies a
 * subset of the fields into the InstanceInfo form the portal shows, choosing the creator on the
 * way.
 */
package com.misator.ame.deployment.itfc.stack.model.data;

import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.TaskType;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * An application (stack) as the engine stores it.
 */
public class StackInfo implements Serializable {
    private static final long serialVersionUID = 323350814669864780L;

    private String stackID;

    private String stackName;

    private String description;

    private String orgID;

    private String vdcID;

    private String vpcId;

    private String userID;

    private String templateID;

    private String creationBeginTime;

    private String creationEndTime;

    private StackStatus stackStatus;

    /**
     * An int, so it reads 0 when never set and cannot be null.
     */
    private int stackStatusErrorCode;

    private Map<String, String> stackStatusReason;

    /**
     * Creation progress is kept as a string, not a number, and toInstanceInfo passes it on as it
     * is.
     */
    private String stackCreatePercent;

    private TaskType operateType;

    /**
     * Free-text health status, which toInstanceInfo copies into the health status of InstanceInfo.
     */
    private String healtyStatus;

    private String customType;

    private String resourcePic;

    private String preCreator;

    /**
     * Users tied to this application, as InstanceUserInfo rows. toInstanceInfo does not read this
     * list; it takes a separate list of UserInfo from its caller.
     */
    private List<InstanceUserInfo> instanceUser;

    private List<OutputInfo> outputs;

    private List<StackParameter> parameters;

    public StackInfo() {
    }

    /**
     * The argument order is begin time, end time, ID, name, all strings, so a swap still compiles.
     * This constructor is the only way to set stackName and creationBeginTime.
     */
    public StackInfo(String creationBeginTime, String creationEndTime, String stackID,
            String stackName) {
        this.creationBeginTime = creationBeginTime;
        this.creationEndTime = creationEndTime;
        this.stackID = stackID;
        this.stackName = stackName;
    }

    public String getStackID() {
        return stackID;
    }

    public void setStackID(String stackID) {
        this.stackID = stackID;
    }

    public String getStackName() {
        return stackName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOrgID() {
        return orgID;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    public String getVdcID() {
        return vdcID;
    }

    public void setVdcID(String vdcID) {
        this.vdcID = vdcID;
    }

    public String getVpcId() {
        return vpcId;
    }

    public void setVpcId(String vpcId) {
        this.vpcId = vpcId;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    public String getCreationBeginTime() {
        return creationBeginTime;
    }

    public String getCreationEndTime() {
        return creationEndTime;
    }

    public void setCreationEndTime(String creationEndTime) {
        this.creationEndTime = creationEndTime;
    }

    public StackStatus getStackStatus() {
        return stackStatus;
    }

    public void setStackStatus(StackStatus stackStatus) {
        this.stackStatus = stackStatus;
    }

    public int getStackStatusErrorCode() {
        return stackStatusErrorCode;
    }

    public void setStackStatusErrorCode(int stackStatusErrorCode) {
        this.stackStatusErrorCode = stackStatusErrorCode;
    }

    public Map<String, String> getStackStatusReason() {
        return stackStatusReason;
    }

    public void setStackStatusReason(Map<String, String> stackStatusReason) {
        this.stackStatusReason = stackStatusReason;
    }

    public String getStackCreatePercent() {
        return stackCreatePercent;
    }

    public void setStackCreatePercent(String stackCreatePercent) {
        this.stackCreatePercent = stackCreatePercent;
    }

    public TaskType getOperateType() {
        return operateType;
    }

    public void setOperateType(TaskType operateType) {
        this.operateType = operateType;
    }

    public String getHealtyStatus() {
        return healtyStatus;
    }

    public void setHealtyStatus(String healtyStatus) {
        this.healtyStatus = healtyStatus;
    }

    public String getCustomType() {
        return customType;
    }

    public void setCustomType(String customType) {
        this.customType = customType;
    }

    public String getResourcePic() {
        return resourcePic;
    }

    public void setResourcePic(String resourcePic) {
        this.resourcePic = resourcePic;
    }

    public String getPreCreator() {
        return preCreator;
    }

    public void setPreCreator(String preCreator) {
        this.preCreator = preCreator;
    }

    public List<InstanceUserInfo> getInstanceUser() {
        return instanceUser;
    }

    public void setInstanceUser(List<InstanceUserInfo> instanceUser) {
        this.instanceUser = instanceUser;
    }

    public List<OutputInfo> getOutputs() {
        return outputs;
    }

    public void setOutputs(List<OutputInfo> outputs) {
        this.outputs = outputs;
    }

    public List<StackParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<StackParameter> parameters) {
        this.parameters = parameters;
    }

    /**
     * Whether the stack can be stored: it needs an ID and a name.
     */
    public boolean check() {
        // Both values must pass the StringHelper check. A stack with an ID but a null name fails,
        // and so does one with a name but no ID.
        return !StringHelper.isNullOrEmpty(stackID) && !StringHelper.isNullOrEmpty(stackName);
    }

    /**
     * The application as the portal shows it, with the given users; the creator is the given one,
     * or the creating user's ID when none is given.
     */
    public InstanceInfo toInstanceInfo(List<UserInfo> userInfo, String creator) {
        // Copies fields one by one into a new InstanceInfo. templateID, customType, resourcePic,
        // preCreator, operateType, the error code, outputs, parameters and instanceUser are not
        // carried over.
        InstanceInfo info = new InstanceInfo();
        info.setInstanceID(stackID);
        info.setInstanceName(stackName);
        info.setInstanceStatus(stackStatus);
        info.setOrgID(orgID);
        info.setOrgVDCID(vdcID);
        info.setVpcID(vpcId);
        info.setDescription(description);
        // The null check picks the creator. On a stack whose userID is "u1", passing "u2" yields
        // "u2", while passing null yields "u1".
        info.setCreator(null != creator ? creator : userID);
        info.setCreationStartTime(creationBeginTime);
        info.setCreationEndTime(creationEndTime);
        info.setStackCreatePercent(stackCreatePercent);
        info.setHealthStatus(healtyStatus);
        info.setStackStatusReason(stackStatusReason);
        // The user list comes from the caller, not from the instanceUser field.
        info.setUserInfo(userInfo);
        return info;
    }
}
