// Stand-in for the group-policy service (another server): what a scaling policy does when its
// metric condition holds. Converted by constant name to and from the engine's
// ScalingPolicyActionType and the "ActionType" of a template's scaling policy.
package com.misator.ame.policymanager.itfc.ingroup.model;

/**
 * Action of a scaling policy: add instances to the group or remove them.
 */
public enum ActionType {
    SCALE_OUT,
    SCALE_IN
}
