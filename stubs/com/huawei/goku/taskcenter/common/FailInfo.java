// Stand-in for the platform's task center (another server): why a task failed.
package com.huawei.goku.taskcenter.common;

import java.io.Serializable;

/**
 * Why a task failed: its error code and reason.
 */
public class FailInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String errorCode;
    private MultiLanguageStrings failReason;

    public FailInfo()
    {
    }

    public FailInfo(String errorCode)
    {
        this.errorCode = errorCode;
    }

    public FailInfo(MultiLanguageStrings failReason, String errorCode)
    {
        this.failReason = failReason;
        this.errorCode = errorCode;
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
    }

    public MultiLanguageStrings getFailReason()
    {
        return failReason;
    }

    public void setFailReason(MultiLanguageStrings failReason)
    {
        this.failReason = failReason;
    }
}
