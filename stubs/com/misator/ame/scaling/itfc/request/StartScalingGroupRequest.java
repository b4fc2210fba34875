// Stand-in for the scaling service (another server): starts a scaling group.
package com.misator.ame.scaling.itfc.request;

import com.misator.ame.common.request.Request;

/**
 * The scaling group to start.
 */
public class StartScalingGroupRequest extends Request {
    private static final long serialVersionUID = -3579532557269133096L;

    private String scalingGroupId;

    public StartScalingGroupRequest() {
    }

    public StartScalingGroupRequest(String userID, String userRole) {
        super(userID, userRole);
    }

    public String getScalingGroupId() {
        return scalingGroupId;
    }

    public void setScalingGroupId(String scalingGroupId) {
        this.scalingGroupId = scalingGroupId;
    }
}
