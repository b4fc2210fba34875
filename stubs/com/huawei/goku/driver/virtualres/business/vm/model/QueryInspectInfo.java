// Stand-in for the platform's infrastructure resource manager (another server): the samples of one
// metric of one VM.
package com.huawei.goku.driver.virtualres.business.vm.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The samples of one metric of one VM.
 */
public class QueryInspectInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<Map<String, String>> metricValue;

    public List<Map<String, String>> getMetricValue()
    {
        return metricValue;
    }

    public void setMetricValue(List<Map<String, String>> metricValue)
    {
        this.metricValue = metricValue;
    }
}
