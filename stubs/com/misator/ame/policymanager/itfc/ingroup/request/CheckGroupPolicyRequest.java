// Stand-in for the group-policy service (another server): asks whether policies are valid.
package com.misator.ame.policymanager.itfc.ingroup.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.policymanager.itfc.ingroup.model.Policy;

import java.util.List;

/**
 * Policies to be checked before a scaling group is created with them.
 */
public class CheckGroupPolicyRequest extends Request {
    private static final long serialVersionUID = -6408137250462155874L;

    private List<Policy> policies;

    public CheckGroupPolicyRequest() {
    }

    public List<Policy> getPolicies() {
        return policies;
    }

    public void setPolicies(List<Policy> policies) {
        this.policies = policies;
    }
}
