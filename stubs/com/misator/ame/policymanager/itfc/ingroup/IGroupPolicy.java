// Stand-in for the group-policy service (another server), reached through ServiceProxyFactory:
// checks scaling policies before a group is created with them.
package com.misator.ame.policymanager.itfc.ingroup;

import com.misator.ame.policymanager.itfc.ingroup.request.CheckGroupPolicyRequest;
import com.misator.ame.policymanager.itfc.ingroup.response.CheckGroupPolicyResponse;

/**
 * Group-policy service.
 */
public interface IGroupPolicy {
    CheckGroupPolicyResponse checkGroupPolicy(CheckGroupPolicyRequest request);
}
