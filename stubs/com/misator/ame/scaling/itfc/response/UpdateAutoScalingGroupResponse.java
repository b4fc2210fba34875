// Stand-in for the scaling service (another server): the outcome of changing a group's settings.
package com.misator.ame.scaling.itfc.response;

import com.misator.ame.common.response.Response;

/**
 * Result 0 when the group was changed.
 */
public class UpdateAutoScalingGroupResponse extends Response {
    private static final long serialVersionUID = 457251360120914911L;

    public UpdateAutoScalingGroupResponse() {
    }
}
