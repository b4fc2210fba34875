// Stand-in for the group-policy service (another server): the metrics a policy can watch.
// Converted by constant name to and from the engine's PolicyMetricType and the "MetricType" of a
// template's metric condition.
package com.misator.ame.policymanager.itfc.ingroup.model;

/**
 * Metric watched by a policy, each a usage percentage of the group's instances.
 */
public enum MetricType {
    CPU_USAGE,
    MEMORY_USAGE
}
