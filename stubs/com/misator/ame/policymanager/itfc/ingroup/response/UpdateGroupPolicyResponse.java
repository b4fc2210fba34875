// Stand-in for the group-policy service (another server): the outcome of a policy update.
package com.misator.ame.policymanager.itfc.ingroup.response;

import com.misator.ame.common.response.Response;

/**
 * Result 0 when the policy was updated.
 */
public class UpdateGroupPolicyResponse extends Response {
    private static final long serialVersionUID = 6032245114878093537L;

    public UpdateGroupPolicyResponse() {
    }
}
