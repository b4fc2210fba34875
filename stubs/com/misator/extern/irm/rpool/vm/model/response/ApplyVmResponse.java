// Stand-in for the infrastructure resource manager (another server): the answer to a VM creation.
package com.misator.extern.irm.rpool.vm.model.response;

import com.huawei.goku.driver.virtualres.business.vm.model.response.CommonAsynResponse;

import java.io.Serializable;
import java.util.Map;

/**
 * The answer to a VM creation: the task, and per new VM id its URN and its name.
 */
public class ApplyVmResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String taskId;
    private Map<String, CommonAsynResponse> vmInfo;
    private Map<String, String> vmNames;

    public ApplyVmResponse()
    {
    }

    public String getTaskId()
    {
        return taskId;
    }

    public void setTaskId(String taskId)
    {
        this.taskId = taskId;
    }

    public Map<String, CommonAsynResponse> getVmInfo()
    {
        return vmInfo;
    }

    public void setVmInfo(Map<String, CommonAsynResponse> vmInfo)
    {
        this.vmInfo = vmInfo;
    }

    public Map<String, String> getVmNames()
    {
        return vmNames;
    }

    public void setVmNames(Map<String, String> vmNames)
    {
        this.vmNames = vmNames;
    }
}
