// Stand-in for the infrastructure resource manager (another server): a request to hibernate VMs.
package com.misator.extern.irm.rpool.vm.model.request;

import java.io.Serializable;
import java.util.List;

/**
 * A request to hibernate VMs, reporting to a task.
 */
public class HibernateVmRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String userId;
    private String appId;
    private List<String> vmIds;
    private long taskId;

    public HibernateVmRequest()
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

    public long getTaskId()
    {
        return taskId;
    }

    public void setTaskId(long taskId)
    {
        this.taskId = taskId;
    }
}
