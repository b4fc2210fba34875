// Stand-in for the infrastructure resource manager (another server): a query for VMs by id or by
// rid.
package com.misator.extern.irm.rpool.vm.model.request;

import java.io.Serializable;
import java.util.List;

/**
 * A query for VMs by id, or by rid on a hypervisor.
 */
public class DescribeVmInfoRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String userId;
    private String appId;
    private List<String> vmIds;
    private List<String> vmRids;
    private long hypervisorId;

    public DescribeVmInfoRequest()
    {
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public List<String> getVmIds()
    {
        return vmIds;
    }

    public void setVmIds(List<String> vmIds)
    {
        this.vmIds = vmIds;
    }

    public List<String> getVmRids()
    {
        return vmRids;
    }

    public void setVmRids(List<String> vmRids)
    {
        this.vmRids = vmRids;
    }

    public void setHypervisorId(long hypervisorId)
    {
        this.hypervisorId = hypervisorId;
    }
}
