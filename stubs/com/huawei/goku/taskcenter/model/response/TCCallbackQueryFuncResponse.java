// Stand-in for the platform's task center (another server): what a module answers when asked for
// the progress of a task.
package com.huawei.goku.taskcenter.model.response;

import com.huawei.goku.taskcenter.common.FailInfo;
import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;
import java.io.Serializable;

/**
 * What a module answers when asked for the progress of a task.
 */
public class TCCallbackQueryFuncResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int retCode;
    private TaskCenterTaskStatus status;
    private int completePercent;
    private FailInfo failInfo;

    public int getRetCode()
    {
        return retCode;
    }

    public void setRetCode(int retCode)
    {
        this.retCode = retCode;
    }

    public TaskCenterTaskStatus getStatus()
    {
        return status;
    }

    public void setStatus(TaskCenterTaskStatus status)
    {
        this.status = status;
    }

    public int getCompletePercent()
    {
        return completePercent;
    }

    public void setCompletePercent(int completePercent)
    {
        this.completePercent = completePercent;
    }

    public FailInfo getFailInfo()
    {
        return failInfo;
    }

    public void setFailInfo(FailInfo failInfo)
    {
        this.failInfo = failInfo;
    }
}
