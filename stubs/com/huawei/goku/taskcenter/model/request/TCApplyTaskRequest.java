// Stand-in for the platform's task center (another server): a request for a new task id.
package com.huawei.goku.taskcenter.model.request;

import java.io.Serializable;

/**
 * A request for a new task id.
 */
public class TCApplyTaskRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String userId;

    public TCApplyTaskRequest()
    {
    }

    public TCApplyTaskRequest(String userId)
    {
        this.userId = userId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }
}
