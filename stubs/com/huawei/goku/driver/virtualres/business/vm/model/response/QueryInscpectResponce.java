// Stand-in for the platform's infrastructure resource manager (another server): the metric samples
// of several VMs.
package com.huawei.goku.driver.virtualres.business.vm.model.response;

import com.huawei.goku.driver.virtualres.business.vm.model.QueryInspectInfo;
import java.io.Serializable;
import java.util.Map;

/**
 * The metric samples of several VMs, by VM id.
 */
public class QueryInscpectResponce implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Map<String, QueryInspectInfo> multiMonitorInfo;

    public Map<String, QueryInspectInfo> getMultiMonitorInfo()
    {
        return multiMonitorInfo;
    }

    public void setMultiMonitorInfo(Map<String, QueryInspectInfo> multiMonitorInfo)
    {
        this.multiMonitorInfo = multiMonitorInfo;
    }
}
