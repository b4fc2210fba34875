// Stand-in for the group-policy service (another server): replaces the settings of a policy.
package com.misator.ame.policymanager.itfc.ingroup.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.policymanager.itfc.ingroup.model.Policy;

/**
 * New settings, state and metric conditions of the policy named by its policy id.
 */
public class UpdateGroupPolicyRequest extends Request {
    private static final long serialVersionUID = -1287319893012456231L;

    private Policy policy;

    public UpdateGroupPolicyRequest() {
    }

    public Policy getPolicy() {
        return policy;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }
}
