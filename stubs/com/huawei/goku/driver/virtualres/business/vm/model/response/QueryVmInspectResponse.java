// Stand-in for the platform's infrastructure resource manager (another server): the current metrics
// of one VM.
package com.huawei.goku.driver.virtualres.business.vm.model.response;

import com.huawei.goku.driver.virtualres.business.vm.model.QueryMetriName;
import java.io.Serializable;
import java.util.Map;

/**
 * The current metrics of one VM.
 */
public class QueryVmInspectResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Map<QueryMetriName, String> inspectDataInfo;

    public Map<QueryMetriName, String> getInspectDataInfo()
    {
        return inspectDataInfo;
    }

    public void setInspectDataInfo(Map<QueryMetriName, String> inspectDataInfo)
    {
        this.inspectDataInfo = inspectDataInfo;
    }
}
