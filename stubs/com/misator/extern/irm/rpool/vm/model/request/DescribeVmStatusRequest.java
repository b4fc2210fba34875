// Stand-in for the infrastructure resource manager (another server): a query for the status of VMs.
package com.misator.extern.irm.rpool.vm.model.request;

import java.io.Serializable;
import java.util.List;

/**
 * A query for the status of VMs.
 */
public class DescribeVmStatusRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String userId;
    private String appId;
    private List<String> vmIds;

    public DescribeVmStatusRequest()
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
}
