// Stand-in for the infrastructure resource manager (another server): how it reports the end of its
// asynchronous operations to the task center, where the engine waits for them. The work itself is
// done when the call returns, so the task is reported finished at once.
package com.misator.extern.irm.rpool.memory;

import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;
import com.huawei.goku.taskcenter.model.TaskCenterTaskInfo;
import com.huawei.goku.taskcenter.model.request.TCApplyTaskRequest;
import com.huawei.goku.taskcenter.service.ITaskCenterService;

import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;

/**
 * Reports tasks of the infrastructure resource manager to the task center.
 */
public final class IrmTasks
{
    private static final AppLogger LOGGER = AppLogger.getInstance(IrmTasks.class);

    /** The user the manager applies for its own tasks as. */
    private static final String TASK_USER = "-1";

    private IrmTasks()
    {
    }

    /**
     * Reports the task the caller gave as finished. Ids below 1 name no task.
     */
    public static void finished(long taskId)
    {
        if (taskId < 1)
        {
            return;
        }
        try
        {
            ITaskCenterService taskCenter = ServiceProxyFactory.lookup(ITaskCenterService.class);
            if (taskCenter == null)
            {
                LOGGER.warn("IRM stand-in: no task center to report task {} to", taskId);
                return;
            }
            TaskCenterTaskInfo info = new TaskCenterTaskInfo();
            info.setTaskId(taskId);
            info.setStatus(TaskCenterTaskStatus.SUCCESS);
            taskCenter.updateTask(info);
        }
        catch (Exception e)
        {
            LOGGER.warn("IRM stand-in: task {} could not be reported: {}", taskId, e.getMessage());
        }
    }

    /**
     * Applies for a task of the manager's own and reports it finished.
     *
     * @return the task id, or -1 when the task center gave none
     */
    public static long newFinished()
    {
        long taskId = -1;
        try
        {
            ITaskCenterService taskCenter = ServiceProxyFactory.lookup(ITaskCenterService.class);
            if (taskCenter == null)
            {
                LOGGER.warn("IRM stand-in: no task center to apply for a task");
                return -1;
            }
            taskId = taskCenter.applyTask(new TCApplyTaskRequest(TASK_USER));
        }
        catch (Exception e)
        {
            LOGGER.warn("IRM stand-in: no task could be applied for: {}", e.getMessage());
            return -1;
        }
        finished(taskId);
        return taskId;
    }
}
