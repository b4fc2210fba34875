// Stand-in for the group-policy service (another server): the ids given to new policies.
package com.misator.ame.policymanager.itfc.ingroup.response;

import com.misator.ame.common.response.Response;

import java.util.List;

/**
 * The ids of the created policies, in the order the policies were sent.
 */
public class CreateGroupPolicyResponse extends Response {
    private static final long serialVersionUID = -4669725406376011929L;

    private List<String> policyIds;

    public CreateGroupPolicyResponse() {
    }

    public List<String> getPolicyIds() {
        return policyIds;
    }

    public void setPolicyIds(List<String> policyIds) {
        this.policyIds = policyIds;
    }
}
