// Stand-in for the infrastructure resource manager (another server): the state of a command task of
// a PVM.
package com.misator.extern.irm.rpool.pvm.model.response;

import java.io.Serializable;

/**
 * The state of a command task of a PVM: "over" once finished, with the output.
 */
public class PVMQueryAsyncTaskResp implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String taskStatus;
    private String taskResult;

    public PVMQueryAsyncTaskResp()
    {
    }

    public PVMQueryAsyncTaskResp(String taskStatus, String taskResult)
    {
        this.taskStatus = taskStatus;
        this.taskResult = taskResult;
    }

    public String getTaskStatus()
    {
        return taskStatus;
    }

    public String getTaskResult()
    {
        return taskResult;
    }
}
