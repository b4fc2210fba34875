// Stand-in for the infrastructure resource manager (another server): the status of VMs.
package com.misator.extern.irm.rpool.vm.model.response;

import com.huawei.goku.driver.virtualres.business.vm.model.VmStatus;

import java.io.Serializable;
import java.util.Map;

/**
 * The status of VMs, by VM id.
 */
public class DescribeVmStatusResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Map<String, VmStatus> statuses;

    public DescribeVmStatusResponse()
    {
    }

    public Map<String, VmStatus> getStatuses()
    {
        return statuses;
    }

    public void setStatuses(Map<String, VmStatus> statuses)
    {
        this.statuses = statuses;
    }
}
