package com.misator.ame.deployment.itfc.stack.model.types;

/**
 * Metric a scaling policy watches; converted by name from the group-policy service's MetricType.
 */
public enum PolicyMetricType {
    CPU_USAGE,
    MEMORY_USAGE
}
