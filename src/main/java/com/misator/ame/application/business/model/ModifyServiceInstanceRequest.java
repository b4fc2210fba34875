package com.misator.ame.application.business.model;

import com.misator.ame.deployment.itfc.stack.model.request.UpdateStackRequest;

/**
 * A change of a service instance's name, description and picture, turned into an
 * UpdateStackRequest for the deployment layer.
 */
public class ModifyServiceInstanceRequest {

    /**
     * 实例ID
     */
    private String instanceID;

    /**
     * 实例名称
     */
    private String instanceName;

    /**
     * 实例描述
     */
    private String instanceDescription;

    /**
     * 用户ID
     */
    private String userID;

    /**
     * 用户类型
     */
    private String userType;

    /**
     * 实例图片
     */
    private String picture;

    public ModifyServiceInstanceRequest(String instanceID, String instanceName, String instanceDescription,
            String userID, String userType) {
        this.instanceID = instanceID;
        this.instanceName = instanceName;
        this.instanceDescription = instanceDescription;
        this.userID = userID;
        this.userType = userType;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * The user type is passed as the user role. The picture is not copied.
     *
     * @return UpdateStackRequest
     */
    public UpdateStackRequest toUpdateStackRequest() {
        UpdateStackRequest updateStackRequest = new UpdateStackRequest();
        updateStackRequest.setUserID(userID);
        updateStackRequest.setUserRole(userType);
        updateStackRequest.setStackID(instanceID);
        updateStackRequest.setStackName(instanceName);
        updateStackRequest.setStackDescription(instanceDescription);
        return updateStackRequest;
    }

    @Override
    public String toString() {
        return "ModifyServiceInstanceRequest [instanceID=" + instanceID + ", instanceName=" + instanceName
                + ", instanceDescription=" + instanceDescription + ", userID=" + userID + ", userType="
                + userType + "]";
    }
}
