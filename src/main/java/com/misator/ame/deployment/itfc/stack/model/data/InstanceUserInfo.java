package com.misator.ame.deployment.itfc.stack.model.data;

import java.io.Serializable;

/**
 * A user who may operate an application: one row of instance_user_relation, which the persistence
 * layer reads and writes through the userId and instanceId properties.
 */
public class InstanceUserInfo implements Serializable {
    private static final long serialVersionUID = 990166525034704346L;

    private String userId;

    private String instanceId;

    public InstanceUserInfo() {
    }

    public InstanceUserInfo(String userId, String instanceId) {
        this.userId = userId;
        this.instanceId = instanceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }
}
