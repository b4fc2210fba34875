// Stand-in for the platform's task center (another server): a query of a task with its sub tasks.
package com.huawei.goku.taskcenter.model.request;

import java.io.Serializable;

/**
 * A query of a task, with its sub tasks when asked.
 */
public class TCQueryTaskDetailInfoRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String userId;
    private long taskId;
    private boolean withSubTask;

    public TCQueryTaskDetailInfoRequest()
    {
    }

    public TCQueryTaskDetailInfoRequest(String userId, long taskId)
    {
        this.userId = userId;
        this.taskId = taskId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public long getTaskId()
    {
        return taskId;
    }

    public void setTaskId(long taskId)
    {
        this.taskId = taskId;
    }

    public boolean isWithSubTask()
    {
        return withSubTask;
    }

    public void setWithSubTask(boolean withSubTask)
    {
        this.withSubTask = withSubTask;
    }
}
