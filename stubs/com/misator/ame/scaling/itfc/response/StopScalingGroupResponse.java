// Stand-in for the scaling service (another server): the outcome of stopping a group.
package com.misator.ame.scaling.itfc.response;

import com.misator.ame.common.response.Response;

/**
 * Result 0 when the group was stopped.
 */
public class StopScalingGroupResponse extends Response {
    private static final long serialVersionUID = 3068236313869955970L;

    public StopScalingGroupResponse() {
    }
}
