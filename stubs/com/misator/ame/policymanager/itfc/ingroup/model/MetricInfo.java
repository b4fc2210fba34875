// Stand-in for the group-policy service (another server): one metric condition of a policy.
package com.misator.ame.policymanager.itfc.ingroup.model;

import java.io.Serializable;

/**
 * One metric condition: the statistic of a metric compared with a threshold.
 */
public class MetricInfo implements Serializable {
    private static final long serialVersionUID = 4196583202717164350L;

    private MetricType metricType;

    private StatisticType statisticType;

    private ComparisonOperator comparisonOperator;

    private int metricThreshold;

    public MetricInfo() {
    }

    public MetricType getMetricType() {
        return metricType;
    }

    public void setMetricType(MetricType metricType) {
        this.metricType = metricType;
    }

    public StatisticType getStatisticType() {
        return statisticType;
    }

    public void setStatisticType(StatisticType statisticType) {
        this.statisticType = statisticType;
    }

    public ComparisonOperator getComparisonOperator() {
        return comparisonOperator;
    }

    public void setComparisonOperator(ComparisonOperator comparisonOperator) {
        this.comparisonOperator = comparisonOperator;
    }

    public int getMetricThreshold() {
        return metricThreshold;
    }

    public void setMetricThreshold(int metricThreshold) {
        this.metricThreshold = metricThreshold;
    }

    @Override
    public String toString() {
        return "MetricInfo [metricType=" + metricType + ", statisticType=" + statisticType
                + ", comparisonOperator=" + comparisonOperator + ", metricThreshold=" + metricThreshold + "]";
    }
}
