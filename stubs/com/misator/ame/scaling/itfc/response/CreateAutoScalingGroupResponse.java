// Stand-in for the scaling service (another server): the outcome of a group creation.
package com.misator.ame.scaling.itfc.response;

import com.misator.ame.common.response.Response;

/**
 * Result 0 when the group was created; sgCreateTime is how long the creation took in milliseconds.
 */
public class CreateAutoScalingGroupResponse extends Response {
    private static final long serialVersionUID = 1962800044683826321L;

    private int sgCreateTime;

    public CreateAutoScalingGroupResponse() {
    }

    public int getSgCreateTime() {
        return sgCreateTime;
    }

    public void setSgCreateTime(int sgCreateTime) {
        this.sgCreateTime = sgCreateTime;
    }
}
