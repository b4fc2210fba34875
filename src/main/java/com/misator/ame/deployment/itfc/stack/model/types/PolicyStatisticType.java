package com.misator.ame.deployment.itfc.stack.model.types;

/**
 * Statistic a scaling policy takes over a period; converted by name from the group-policy service's
 * StatisticType.
 */
public enum PolicyStatisticType {
    AVERAGE,
    MAXIMUM,
    MINIMUM
}
