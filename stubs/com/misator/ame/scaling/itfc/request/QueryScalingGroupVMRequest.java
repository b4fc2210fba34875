// Stand-in for the scaling service (another server): asks for the VMs of a scaling group.
package com.misator.ame.scaling.itfc.request;

import com.misator.ame.common.request.Request;

/**
 * The scaling group whose VMs are wanted.
 */
public class QueryScalingGroupVMRequest extends Request {
    private static final long serialVersionUID = 3976315447574900309L;

    private String scalingGroupId;

    public QueryScalingGroupVMRequest() {
    }

    public String getScalingGroupId() {
        return scalingGroupId;
    }

    public void setScalingGroupId(String scalingGroupId) {
        this.scalingGroupId = scalingGroupId;
    }
}
