package com.misator.ame.deployment.itfc.scalinggroup.model.request;

import com.misator.ame.deployment.itfc.common.CheckRequest;

/**
 * Asks for the scaling groups of an application, or for one of them.
 */
public class DescribeScalingGroupResourcesRequest extends CheckRequest {
    private static final long serialVersionUID = -8676677697713679454L;

    private String appID;

    private String groupId;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
