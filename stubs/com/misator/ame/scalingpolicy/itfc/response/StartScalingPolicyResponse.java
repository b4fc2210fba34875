// Stand-in for the scaling-policy service (another server): the outcome of enabling policies.
package com.misator.ame.scalingpolicy.itfc.response;

import com.misator.ame.common.response.Response;

/**
 * Result 0 when the policies were enabled.
 */
public class StartScalingPolicyResponse extends Response {
    private static final long serialVersionUID = -3198082954744808715L;

    public StartScalingPolicyResponse() {
    }
}
