/*
 * Asks for the metric history of one application, identified by instance number and a list of
 * metric names. Alongside the boolean queryMode, it holds both a period and a start/end time pair
 * with an interval.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.deployment.itfc.stack.model.data.QueryAppInspectPeriod;
import com.misator.ame.deployment.itfc.stack.model.data.QueryAppMetriName;

import java.io.Serializable;
import java.util.List;

/**
 * Asks for the history of performance metrics of an application, by period or by time range.
 */
public class QueryAppInspectRequest implements Serializable {
    private static final long serialVersionUID = 307610092674431648L;

    private String instanceNum;

    private List<QueryAppMetriName> metricId;

    private boolean queryMode;

    private QueryAppInspectPeriod period;

    private String startTime;

    private String endTime;

    /**
     * A plain int with no unit stated here; it is 0 when unset.
     */
    private int interval;

    public String getInstanceNum() {
        return instanceNum;
    }

    public List<QueryAppMetriName> getMetricId() {
        return metricId;
    }

    public boolean isQueryMode() {
        return queryMode;
    }

    public QueryAppInspectPeriod getPeriod() {
        return period;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getInterval() {
        return interval;
    }
}
