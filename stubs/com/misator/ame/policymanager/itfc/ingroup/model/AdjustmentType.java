// Stand-in for the group-policy service (another server): how the step of a scaling policy is
// counted. Converted by constant name to and from the engine's PolicyAdjustmentType and the
// "StepType" of a template's scaling policy.
package com.misator.ame.policymanager.itfc.ingroup.model;

/**
 * How a policy's step is read: a number of instances, or a percentage of the current instances.
 */
public enum AdjustmentType {
    CHANGE_IN_CAPACITY,
    PERCENT_CHANGE_IN_CAPACITY
}
