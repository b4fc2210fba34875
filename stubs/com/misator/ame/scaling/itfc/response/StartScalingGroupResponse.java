// Stand-in for the scaling service (another server): the outcome of starting a group.
package com.misator.ame.scaling.itfc.response;

import com.misator.ame.common.response.Response;

/**
 * Result 0 when the group was started.
 */
public class StartScalingGroupResponse extends Response {
    private static final long serialVersionUID = -4363810277871671687L;

    public StartScalingGroupResponse() {
    }
}
