// Stand-in for the infrastructure resource manager (another server): a request to remove VMs.
package com.misator.extern.irm.rpool.vm.model.request;

import com.misator.extern.irm.rpool.vm.model.VMPolicyEnum;

import java.io.Serializable;
import java.util.List;

/**
 * A request to remove VMs, reporting to one task each.
 */
public class RemoveVmRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String userId;
    private String appId;
    private List<String> vmIds;
    private List<Long> taskIds;
    private boolean zeroFillVolume;
    private VMPolicyEnum vmPolicy;

    public RemoveVmRequest()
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

    public List<Long> getTaskIds()
    {
        return taskIds;
    }

    public void setTaskIds(List<Long> taskIds)
    {
        this.taskIds = taskIds;
    }

    public void setZeroFillVolume(boolean zeroFillVolume)
    {
        this.zeroFillVolume = zeroFillVolume;
    }

    public void setVmPolicy(VMPolicyEnum vmPolicy)
    {
        this.vmPolicy = vmPolicy;
    }
}
