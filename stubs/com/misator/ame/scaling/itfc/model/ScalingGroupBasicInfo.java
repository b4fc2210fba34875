// Stand-in for the scaling service (another server): the basic facts of a scaling group.
package com.misator.ame.scaling.itfc.model;

import java.io.Serializable;

/**
 * Id, name and resource status of a scaling group, when its creation began and ended, and the
 * error code ("0" for none) with its message parameters.
 */
public class ScalingGroupBasicInfo implements Serializable {
    private static final long serialVersionUID = 2853365934567310748L;

    private String groupId;

    private String groupName;

    private String resourceStatus;

    private String createBeginTime;

    private String createEndTime;

    private String errorCode;

    /** Parameters of the error message: those of the instance whose failure failed the group. */
    private String errorMessageParameters;

    public ScalingGroupBasicInfo() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getResourceStatus() {
        return resourceStatus;
    }

    public void setResourceStatus(String resourceStatus) {
        this.resourceStatus = resourceStatus;
    }

    public String getCreateBeginTime() {
        return createBeginTime;
    }

    public void setCreateBeginTime(String createBeginTime) {
        this.createBeginTime = createBeginTime;
    }

    public String getCreateEndTime() {
        return createEndTime;
    }

    public void setCreateEndTime(String createEndTime) {
        this.createEndTime = createEndTime;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessageParameters() {
        return errorMessageParameters;
    }

    public void setErrorMessageParameters(String errorMessageParameters) {
        this.errorMessageParameters = errorMessageParameters;
    }
}
