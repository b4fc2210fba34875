// Stand-in for the group-policy service (another server): adds policies to a scaling group.
package com.misator.ame.policymanager.itfc.ingroup.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.policymanager.itfc.ingroup.model.Policy;

import java.util.List;

/**
 * Policies to be added to the scaling group groupId.
 */
public class CreateGroupPolicyRequest extends Request {
    private static final long serialVersionUID = 3829771603521098243L;

    private String groupId;

    private List<Policy> policies;

    public CreateGroupPolicyRequest() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public List<Policy> getPolicies() {
        return policies;
    }

    public void setPolicies(List<Policy> policies) {
        this.policies = policies;
    }
}
