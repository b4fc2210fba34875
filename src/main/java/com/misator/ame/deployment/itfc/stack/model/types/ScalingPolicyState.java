package com.misator.ame.deployment.itfc.stack.model.types;

/**
 * State of a scaling policy; converted by name from the group-policy service's GroupPolicyState.
 */
public enum ScalingPolicyState {
    ENABLED,
    DISABLED
}
