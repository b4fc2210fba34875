// Stand-in for the infrastructure resource manager (another server): the answer to binding VMs to
// load balancer listeners.
package com.misator.extern.irm.rpool.elb.model.response;

import java.io.Serializable;

/**
 * The answer to binding VMs to load balancer listeners: the task that follows the binding.
 */
public class AddVM2LBResp implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String taskID;

    public AddVM2LBResp()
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
