// Stand-in for the scaling service (another server): stops a scaling group.
package com.misator.ame.scaling.itfc.request;

import com.misator.ame.common.request.Request;

/**
 * The scaling group to stop.
 */
public class StopScalingGroupRequest extends Request {
    private static final long serialVersionUID = 4441535841989349296L;

    private String scalingGroupId;

    public StopScalingGroupRequest() {
    }

    public StopScalingGroupRequest(String userID, String userRole) {
        super(userID, userRole);
    }

    public String getScalingGroupId() {
        return scalingGroupId;
    }

    public void setScalingGroupId(String scalingGroupId) {
        this.scalingGroupId = scalingGroupId;
    }
}
