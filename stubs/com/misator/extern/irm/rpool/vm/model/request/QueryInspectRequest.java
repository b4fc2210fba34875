// Stand-in for the infrastructure resource manager (another server): a query for the metric samples
// of VMs.
package com.misator.extern.irm.rpool.vm.model.request;

import com.huawei.goku.driver.virtualres.business.vm.model.QueryInspectPeriod;
import com.huawei.goku.driver.virtualres.business.vm.model.QueryMetriName;

import java.io.Serializable;
import java.util.List;

/**
 * A query for the metric samples of VMs over a period or a time range.
 */
public class QueryInspectRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String entryType;
    private List<String> queryIds;
    private QueryMetriName singleMetricId;
    private boolean queryMode;
    private int interval;
    private QueryInspectPeriod period;
    private String startTime;
    private String endTime;

    public QueryInspectRequest()
    {
    }

    public void setEntryType(String entryType)
    {
        this.entryType = entryType;
    }

    public List<String> getQueryIds()
    {
        return queryIds;
    }

    public void setQueryIds(List<String> queryIds)
    {
        this.queryIds = queryIds;
    }

    public QueryMetriName getSingleMetricId()
    {
        return singleMetricId;
    }

    public void setSingleMetricId(QueryMetriName singleMetricId)
    {
        this.singleMetricId = singleMetricId;
    }

    public boolean isQueryMode()
    {
        return queryMode;
    }

    public void setQueryMode(boolean queryMode)
    {
        this.queryMode = queryMode;
    }

    public int getInterval()
    {
        return interval;
    }

    public void setInterval(int interval)
    {
        this.interval = interval;
    }

    public QueryInspectPeriod getPeriod()
    {
        return period;
    }

    public void setPeriod(QueryInspectPeriod period)
    {
        this.period = period;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }
}
