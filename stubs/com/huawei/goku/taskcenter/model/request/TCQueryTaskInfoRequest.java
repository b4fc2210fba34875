// Stand-in for the platform's task center (another server): a query of one task.
package com.huawei.goku.taskcenter.model.request;

import java.io.Serializable;

/**
 * A query of one task.
 */
public class TCQueryTaskInfoRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long taskId;

    public long getTaskId()
    {
        return taskId;
    }

    public void setTaskId(long taskId)
    {
        this.taskId = taskId;
    }
}
