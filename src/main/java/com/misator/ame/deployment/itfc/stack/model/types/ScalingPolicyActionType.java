package com.misator.ame.deployment.itfc.stack.model.types;

/**
 * What a scaling policy does; converted by name from the group-policy service's ActionType.
 */
public enum ScalingPolicyActionType {
    SCALE_OUT,
    SCALE_IN
}
