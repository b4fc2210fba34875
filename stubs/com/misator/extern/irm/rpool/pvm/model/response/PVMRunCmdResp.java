// Stand-in for the infrastructure resource manager (another server): the answer to a command run.
package com.misator.extern.irm.rpool.pvm.model.response;

import java.io.Serializable;

/**
 * The answer to a command run: the task to query for its output.
 */
public class PVMRunCmdResp implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String taskId;

    public PVMRunCmdResp()
    {
    }

    public PVMRunCmdResp(String taskId)
    {
        this.taskId = taskId;
    }

    public String getTaskId()
    {
        return taskId;
    }
}
