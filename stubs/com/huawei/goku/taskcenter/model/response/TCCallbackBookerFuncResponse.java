// Stand-in for the platform's task center (another server): what a module answers when called back
// at the end of a task.
package com.huawei.goku.taskcenter.model.response;

import java.io.Serializable;

/**
 * What a module answers when called back at the end of a task (0 when handled).
 */
public class TCCallbackBookerFuncResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int retCode;

    public int getRetCode()
    {
        return retCode;
    }

    public void setRetCode(int retCode)
    {
        this.retCode = retCode;
    }
}
