// Stand-in for the infrastructure resource manager (another server): a request to stop VMs.
package com.misator.extern.irm.rpool.vm.model.request;

import com.huawei.goku.driver.virtualres.business.vm.model.VMOprMode;

import java.io.Serializable;
import java.util.List;

/**
 * A request to stop VMs, reporting to a task.
 */
public class StopVmRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String userId;
    private String appId;
    private List<String> vmIds;
    private long taskId;
    private VMOprMode vmOprMode;

    public StopVmRequest()
    {
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getAppId()
    {
        return appId;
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

    public void setVmOprMode(VMOprMode vmOprMode)
    {
        this.vmOprMode = vmOprMode;
    }
}
