// Stand-in for the platform's infrastructure resource manager (another server): a query of the
// current metrics of one VM.
package com.huawei.goku.driver.virtualres.business.vm.model.request;

import com.huawei.goku.driver.virtualres.business.vm.model.QueryMetriName;
import java.io.Serializable;
import java.util.List;

/**
 * A query of the current metrics of one VM.
 */
public class QueryVmInspectRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String queryId;
    private List<QueryMetriName> queryMetricName;

    public String getQueryId()
    {
        return queryId;
    }

    public void setQueryId(String queryId)
    {
        this.queryId = queryId;
    }

    public List<QueryMetriName> getQueryMetricName()
    {
        return queryMetricName;
    }

    public void setQueryMetricName(List<QueryMetriName> queryMetricName)
    {
        this.queryMetricName = queryMetricName;
    }
}
