/*
 * Holds one metric condition of a scaling policy: the metric, the statistic its samples are
 * reduced to, how that statistic is compared, and the threshold it is compared with.
 * TopoPolicyInfo keeps a list of these. Each field has a plain getter and setter with no checks.
 */
package com.misator.ame.deployment.itfc.stack.model.data;

import com.misator.ame.deployment.itfc.stack.model.types.PolicyMetricType;
import com.misator.ame.deployment.itfc.stack.model.types.PolicyStatisticType;

import java.io.Serializable;

/**
 * A metric condition of a scaling policy in an application's topology.
 */
public class PolicyMetricInfo implements Serializable {
    private static final long serialVersionUID = 945713491102437736L;

    private PolicyMetricType metricType;

    private PolicyStatisticType statisticType;

    private PolicyComparisonOperator comparisonOperator;

    /**
     * The threshold is an int, so it reads 0 when never set, while the three enum fields stay null
     * until set.
     */
    private int metricValue;

    public PolicyMetricType getMetricType() {
        return metricType;
    }

    public void setMetricType(PolicyMetricType metricType) {
        this.metricType = metricType;
    }

    public PolicyStatisticType getStatisticType() {
        return statisticType;
    }

    public void setStatisticType(PolicyStatisticType statisticType) {
        this.statisticType = statisticType;
    }

    public PolicyComparisonOperator getComparisonOperator() {
        return comparisonOperator;
    }

    public void setComparisonOperator(PolicyComparisonOperator comparisonOperator) {
        this.comparisonOperator = comparisonOperator;
    }

    public int getMetricValue() {
        return metricValue;
    }

    public void setMetricValue(int metricValue) {
        this.metricValue = metricValue;
    }
}
