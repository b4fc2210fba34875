// Stand-in for the group-policy service (another server): a scaling policy, its settings and its
// metric conditions.
package com.misator.ame.policymanager.itfc.ingroup.model;

import java.io.Serializable;
import java.util.List;

/**
 * A scaling policy: its settings and the metric conditions that trigger it.
 */
public class Policy implements Serializable {
    private static final long serialVersionUID = -2551920395447015627L;

    private PolicyInfo policyInfo;

    private List<MetricInfo> metricInfos;

    public Policy() {
    }

    public PolicyInfo getPolicyInfo() {
        return policyInfo;
    }

    public void setPolicyInfo(PolicyInfo policyInfo) {
        this.policyInfo = policyInfo;
    }

    public List<MetricInfo> getMetricInfos() {
        return metricInfos;
    }

    public void setMetricInfos(List<MetricInfo> metricInfos) {
        this.metricInfos = metricInfos;
    }

    @Override
    public String toString() {
        return "Policy [policyInfo=" + policyInfo + ", metricInfos=" + metricInfos + "]";
    }
}
