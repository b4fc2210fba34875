// Stand-in for the group-policy service (another server): the state of a policy in a group.
// Converted by constant name to and from the engine's ScalingPolicyState and the policy status
// that the portal sends with an update.
package com.misator.ame.policymanager.itfc.ingroup.model;

/**
 * State of a policy: enabled policies take part in scaling, disabled ones are kept but idle.
 */
public enum GroupPolicyState {
    ENABLED,
    DISABLED
}
