// Stand-in for the scaling-policy service (another server): the outcome of deleting policies.
package com.misator.ame.scalingpolicy.itfc.response;

import com.misator.ame.common.response.Response;

/**
 * Result 0 when the policies were deleted.
 */
public class DeleteScalingPolicyReponse extends Response {
    private static final long serialVersionUID = 3637699275320507293L;

    public DeleteScalingPolicyReponse() {
    }
}
