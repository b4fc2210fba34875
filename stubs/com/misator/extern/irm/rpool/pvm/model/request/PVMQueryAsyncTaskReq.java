// Stand-in for the infrastructure resource manager (another server): a query for a command task of
// a PVM.
package com.misator.extern.irm.rpool.pvm.model.request;

import java.io.Serializable;

/**
 * A query for a command task of a PVM.
 */
public class PVMQueryAsyncTaskReq implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String taskId;
    private String pvmIp;

    public PVMQueryAsyncTaskReq()
    {
    }

    public PVMQueryAsyncTaskReq(String taskId, String pvmIp)
    {
        this.taskId = taskId;
        this.pvmIp = pvmIp;
    }

    public String getTaskId()
    {
        return taskId;
    }

    public String getPvmIp()
    {
        return pvmIp;
    }
}
