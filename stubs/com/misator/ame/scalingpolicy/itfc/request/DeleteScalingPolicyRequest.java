// Stand-in for the scaling-policy service (another server): deletes scaling policies.
package com.misator.ame.scalingpolicy.itfc.request;

import com.misator.ame.common.request.Request;

import java.util.List;

/**
 * The policies to delete.
 */
public class DeleteScalingPolicyRequest extends Request {
    private static final long serialVersionUID = -1562863873086365062L;

    private List<String> policyIds;

    public DeleteScalingPolicyRequest() {
    }

    public DeleteScalingPolicyRequest(String userID, String userRole) {
        super(userID, userRole);
    }

    public List<String> getPolicyIds() {
        return policyIds;
    }

    public void setPolicyIds(List<String> policyIds) {
        this.policyIds = policyIds;
    }
}
