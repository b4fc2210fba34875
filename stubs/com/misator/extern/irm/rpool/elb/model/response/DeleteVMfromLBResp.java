// Stand-in for the infrastructure resource manager (another server): the answer to unbinding VMs
// from load balancer listeners.
package com.misator.extern.irm.rpool.elb.model.response;

import java.io.Serializable;

/**
 * The answer to unbinding VMs from load balancer listeners: the task that follows the unbinding.
 */
public class DeleteVMfromLBResp implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String taskID;

    public DeleteVMfromLBResp()
    {
    }

    public String getTaskID()
    {
        return taskID;
    }

    public void setTaskID(String taskID)
    {
        this.taskID = taskID;
    }
}
