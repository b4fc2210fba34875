// Stand-in for the scaling-policy service (another server): enables scaling policies.
package com.misator.ame.scalingpolicy.itfc.request;

import com.misator.ame.common.request.Request;

import java.util.List;

/**
 * The policies to enable.
 */
public class StartScalingPolicyRequest extends Request {
    private static final long serialVersionUID = 1244740506133971810L;

    private List<String> policyIds;

    public StartScalingPolicyRequest() {
    }

    public StartScalingPolicyRequest(String userID, String userRole) {
        super(userID, userRole);
    }

    public List<String> getPolicyIds() {
        return policyIds;
    }

    public void setPolicyIds(List<String> policyIds) {
        this.policyIds = policyIds;
    }
}
