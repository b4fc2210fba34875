// Stand-in for the platform's task center (another server): a task as it tracks it.
package com.huawei.goku.taskcenter.model;

import com.huawei.goku.taskcenter.common.LanguageType;
import com.huawei.goku.taskcenter.common.MultiLanguageStrings;
import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;
import java.io.Serializable;
import java.util.Map;

/**
 * A task as the task center tracks it.
 */
public class TaskCenterTaskInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long taskId;
    private long parentTaskId;
    private String userId;
    private String eventTypeString;
    private TaskCenterTaskStatus status;
    private String errorCode;
    private MultiLanguageStrings failReason;
    private Map<String, Object> appTaskData;

    public long getTaskId()
    {
        return taskId;
    }

    public void setTaskId(long taskId)
    {
        this.taskId = taskId;
    }

    public long getParentTaskId()
    {
        return parentTaskId;
    }

    public void setParentTaskId(long parentTaskId)
    {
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

    public String getEventTypeString()
    {
        return eventTypeString;
    }

    public void setEventTypeString(String eventTypeString)
    {
        this.eventTypeString = eventTypeString;
    }

    public TaskCenterTaskStatus getStatus()
    {
        return status;
    }

    public void setStatus(TaskCenterTaskStatus status)
    {
        this.status = status;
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

    public Map<String, Object> getAppTaskData()
    {
        return appTaskData;
    }

    public void setAppTaskData(Map<String, Object> appTaskData)
    {
        this.appTaskData = appTaskData;
    }

    /**
     * Sets the same reason text in every language.
     */
    public void setFailReason(String failReason)
    {
        MultiLanguageStrings reason = new MultiLanguageStrings();
        for (LanguageType language : LanguageType.values())
        {
            reason.setString(language, failReason);
        }
        this.failReason = reason;
    }
}
