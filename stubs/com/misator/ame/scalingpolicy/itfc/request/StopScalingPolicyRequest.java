// Stand-in for the scaling-policy service (another server): disables scaling policies.
package com.misator.ame.scalingpolicy.itfc.request;

import com.misator.ame.common.request.Request;

import java.util.List;

/**
 * The policies to disable.
 */
public class StopScalingPolicyRequest extends Request {
    private static final long serialVersionUID = 2152100856749897631L;

    private List<String> policyIds;

    public StopScalingPolicyRequest() {
    }

    public StopScalingPolicyRequest(String userID, String userRole) {
        super(userID, userRole);
    }

    public List<String> getPolicyIds() {
        return policyIds;
    }

    public void setPolicyIds(List<String> policyIds) {
        this.policyIds = policyIds;
    }
}
