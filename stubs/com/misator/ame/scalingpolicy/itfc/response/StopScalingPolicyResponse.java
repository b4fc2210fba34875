// Stand-in for the scaling-policy service (another server): the outcome of disabling policies.
package com.misator.ame.scalingpolicy.itfc.response;

import com.misator.ame.common.response.Response;

/**
 * Result 0 when the policies were disabled.
 */
public class StopScalingPolicyResponse extends Response {
    private static final long serialVersionUID = 2942049605892700708L;

    public StopScalingPolicyResponse() {
    }
}
