/*
 * Pairs one metric name with its history, given as a list of string-to-string maps. Here the
 * object can only be written, through its two setters.
 */
package com.misator.ame.deployment.itfc.stack.model.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The history of one performance metric of an application.
 */
public class QueryAppInspectInfo implements Serializable {
    private static final long serialVersionUID = 550502426157649048L;

    /**
     * Typed as QueryAppMetriName, so only the six metrics of that enum can be named here.
     */
    private QueryAppMetriName metricName;

    private List<Map<String, String>> metricValue;

    public void setMetricName(QueryAppMetriName metricName) {
        this.metricName = metricName;
    }

    public void setMetricValue(List<Map<String, String>> metricValue) {
        this.metricValue = metricValue;
    }
}
