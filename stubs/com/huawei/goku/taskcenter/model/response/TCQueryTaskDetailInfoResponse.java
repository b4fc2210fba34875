// Stand-in for the platform's task center (another server): a task with its sub tasks.
package com.huawei.goku.taskcenter.model.response;

import com.huawei.goku.taskcenter.model.TaskCenterTaskInfo;
import java.io.Serializable;
import java.util.List;

/**
 * A task with its sub tasks.
 */
public class TCQueryTaskDetailInfoResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private TaskCenterTaskInfo taskInfo;
    private List<TaskCenterTaskInfo> subTaskInfos;

    public TaskCenterTaskInfo getTaskInfo()
    {
        return taskInfo;
    }

    public void setTaskInfo(TaskCenterTaskInfo taskInfo)
    {
        this.taskInfo = taskInfo;
    }

    public List<TaskCenterTaskInfo> getSubTaskInfos()
    {
        return subTaskInfos;
    }

    public void setSubTaskInfos(List<TaskCenterTaskInfo> subTaskInfos)
    {
        this.subTaskInfos = subTaskInfos;
    }
}
