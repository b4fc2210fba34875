// Stand-in for the platform's task center (another server): a request for a sub task id under a
// task.
package com.huawei.goku.taskcenter.model.request;

import java.io.Serializable;

/**
 * A request for a sub task id under a task.
 */
public class TCApplySubTaskRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String userId;
    private long parentTaskId;

    public TCApplySubTaskRequest()
    {
    }

    public TCApplySubTaskRequest(String userId, long parentTaskId)
    {
        this.userId = userId;
        this.parentTaskId = parentTaskId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public long getParentTaskId()
    {
        return parentTaskId;
    }

    public void setParentTaskId(long parentTaskId)
    {
        this.parentTaskId = parentTaskId;
    }
}
