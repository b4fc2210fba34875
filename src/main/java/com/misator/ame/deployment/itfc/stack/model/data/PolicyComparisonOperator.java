package com.misator.ame.deployment.itfc.stack.model.data;

/**
 * How a scaling policy compares a metric with its threshold; converted by name from the group-
 * policy service's ComparisonOperator.
 */
public enum PolicyComparisonOperator {
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL
}
