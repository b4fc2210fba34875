/*
 * Cleans up after a failed batch install through one shared instance. It deletes the stored
 * install records, marks the parent task failed in the task center, and then marks each sub task
 * failed. Deletion is retried up to 10 times and then dropped. Errors from deletion and from task
 * updates are logged rather than thrown, so the notification steps still run after a failed
 * deletion. The parent task id and each sub task id use -1 to mean no task.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.vmadapter.itfc.model.BatchInstallInfos;
import com.misator.ame.vmadapter.repository.InstallInfoDBAccessor;
import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;
import com.huawei.goku.taskcenter.common.TaskOperationException;
import com.huawei.goku.taskcenter.model.TaskCenterTaskInfo;
import com.huawei.goku.taskcenter.service.ITaskCenterService;

import java.util.List;

import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;

/**
 * The single instance is created eagerly when the class loads, and the private constructor
 * prevents any other instance.
 */
public final class VmAdapterCommonService
{
    /**
     * Log the program message.
     */
    private static final AppLogger LOGGER = AppLogger.getInstance(BatchInstallTaskManager.class);

    /**
     * Singleton instance.
     */
    private static final VmAdapterCommonService object = new VmAdapterCommonService();

    private VmAdapterCommonService()
    {

    }

    /**
     * Get the singleton instance.
     * 
     * @return the instance
     */
    public static VmAdapterCommonService getInstance()
    {
        return object;
    }

    /**
     * Delete the install infos and mark the parent and sub tasks as failed.
     * 
     * @param installInfoList install infos
     * @param parentTaskID parent task ID
     * @param errorCode error code
     */
    public void setBatchInstallFailed(List<BatchInstallInfos> installInfoList, long parentTaskID, String errorCode)
    {
        LOGGER.debug("setBatchInstallFailed start, installInfoList={}", installInfoList);
        if (installInfoList == null)
        {
            LOGGER.error("setBatchInstallFailed error, request is null");
            return;
        }
        
        // Up to 10 delete attempts. An exception moves on to the next attempt and a clean call
        // breaks out. After 10 failures the method goes on to the notifications anyway.
        for(int i = 0; i < 10; i++)
        {
            LOGGER.debug("setBatchInstallFailed end, index={}", i);
            try
            {
                InstallInfoDBAccessor.getInstance().batchDelete(installInfoList);
            }
            catch (Exception e)
            {
                LOGGER.info("updateInstallStatus error, Exception is ", e);
                continue;
            }
            break;
        }
        
        if(parentTaskID == -1)
        {
            LOGGER.info("setBatchInstallFailed end, taskID is invalid");
        }
        else
        {
            notifyTaskCenterWhitoutException(parentTaskID, TaskCenterTaskStatus.FAILED, errorCode);
        }
        
        // The list was already checked for null above, so only an empty list returns here, after
        // the parent task has been notified.
        if (installInfoList == null || installInfoList.isEmpty())
        {
            LOGGER.info("setBatchInstallFailed end, vmInfoList ins null or empty.");
            return;
        }
        
        for(BatchInstallInfos installInfo : installInfoList)
        {
            if(installInfo == null)
            {
                LOGGER.warn("setBatchInstallFailed, vmInfo is null");
                continue;
            }
            
            // Sub tasks with id -1 are skipped, and every other sub task is notified on its own.
            if(installInfo.getSubTaskID() == -1)
            {
                LOGGER.warn("setBatchInstallFailed, subTaskId is invalid");
                continue;
            }

            notifyTaskCenterWhitoutException(installInfo.getSubTaskID(), TaskCenterTaskStatus.FAILED, errorCode);
        }
        LOGGER.debug("setBatchInstallFailed end");
    }

    /**
     * Notify task center information.
     * 
     * @param taskID task ID
     * @param status task status information
     * @param errorCode error code
     */
    private void notifyTaskCenterWhitoutException(long taskID, TaskCenterTaskStatus status, String errorCode)
    {
        LOGGER.error("notifyTaskCenterWhitoutException start");
        // The task-center service is looked up on every call. Exceptions from updateTask are
        // caught and logged, so one failing task does not stop the sub-task loop in
        // setBatchInstallFailed.
        ITaskCenterService taskCenterService = ServiceProxyFactory.lookup(ITaskCenterService.class);
        TaskCenterTaskInfo taskInfo = new TaskCenterTaskInfo();
        taskInfo.setTaskId(taskID);
        taskInfo.setStatus(status);
        taskInfo.setErrorCode(errorCode);
        LOGGER.info("notifyTaskCenterWhitoutException, taskInfo={}", taskInfo);
        try
        {
            taskCenterService.updateTask(taskInfo);
        }
        catch (TaskOperationException e)
        {
            LOGGER.error("notifyTaskCenterWhitoutException error, TaskOperationException is", e);
        }
        catch (Exception e)
        {
            LOGGER.error("notifyTaskCenterWhitoutException error, Exception is", e);
        }
        LOGGER.error("notifyTaskCenterWhitoutException start");
    }

}
