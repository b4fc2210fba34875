// Stand-in for the group-policy service (another server): how the samples of a metric are
// reduced over the statistics period. Converted by constant name to and from the engine's
// PolicyStatisticType and the "StatisticType" of a template's metric condition.
package com.misator.ame.policymanager.itfc.ingroup.model;

/**
 * Statistic taken over the samples of one period.
 */
public enum StatisticType {
    AVERAGE,
    MAXIMUM,
    MINIMUM
}
