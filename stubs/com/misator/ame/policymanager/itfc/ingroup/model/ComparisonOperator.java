// Stand-in for the group-policy service (another server): how a metric is compared with its
// threshold. Converted by constant name to and from the engine's PolicyComparisonOperator and
// the "CompareOperator" of a template's metric condition.
package com.misator.ame.policymanager.itfc.ingroup.model;

/**
 * Comparison of a metric statistic against the threshold.
 */
public enum ComparisonOperator {
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL
}
