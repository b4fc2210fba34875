/*
 * Carries a new name, description and picture for an application found by instance ID, plus a list
 * of users and a flag for logging the change. The five-argument constructor sets the user ID
 * through CheckRequest and sets every other field except the picture and the flag.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.deployment.itfc.common.CheckRequest;
import com.misator.ame.deployment.itfc.stack.model.data.UserInfo;

import java.util.List;

/**
 * Changes the name, description and picture of an application (service instance).
 */
public class UpdateServiceInstanceRequest extends CheckRequest {
    private static final long serialVersionUID = 303233263361963932L;

    private String instanceID;

    private String instanceName;

    private String instanceDescription;

    private String picture;

    /**
     * Has no getter here; only the five-argument constructor sets it.
     */
    private List<UserInfo> users;

    /**
     * Defaults to true. Only setRecordAppLog changes it, since no constructor takes it.
     */
    private boolean recordAppLog = true;

    public UpdateServiceInstanceRequest() {
    }

    public UpdateServiceInstanceRequest(String userID, String instanceID, List<UserInfo> users,
            String instanceName, String instanceDescription) {
        // Goes through the inherited setter, because the user ID is held by the superclass.
        setUserID(userID);
        this.instanceID = instanceID;
        this.users = users;
        this.instanceName = instanceName;
        this.instanceDescription = instanceDescription;
    }

    public String getInstanceID() {
        return instanceID;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getInstanceDescription() {
        return instanceDescription;
    }

    public void setInstanceDescription(String instanceDescription) {
        this.instanceDescription = instanceDescription;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public boolean isRecordAppLog() {
        return recordAppLog;
    }

    public void setRecordAppLog(boolean recordAppLog) {
        this.recordAppLog = recordAppLog;
    }
}
