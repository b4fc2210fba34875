package com.misator.ame.deployment.itfc.stack.model.types;

/**
 * How the step of a scaling policy is counted; converted by name from the group-policy service's
 * AdjustmentType.
 */
public enum PolicyAdjustmentType {
    CHANGE_IN_CAPACITY,
    PERCENT_CHANGE_IN_CAPACITY
}
