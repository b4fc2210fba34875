/*
 * Wraps the task center service in static helpers that get a task ID for a user, poll a task until
 * it reaches a target or failure status, read one task's info, and push a final success or failure
 * status. getTaskID and notifyTaskUpdateStatus obtain the service through
 * ServiceProxyFactory.lookup, while the two query methods use
 * RemoteInstFactory.getTaskCenterService. INVALID_TASK_ID links them: getTaskID returns it on any
 * failure, and waitTaskCenterOperate and getTaskInfo reject it without calling the service. The
 * static logger and the constants are the only shared state.
 */
package com.misator.ame.taskcenter.service;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.vmadapter.business.model.TaskCenterOperateResponse;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;
import com.huawei.goku.taskcenter.common.TaskOperationException;
import com.huawei.goku.taskcenter.model.TaskCenterTaskInfo;
import com.huawei.goku.taskcenter.model.request.TCApplyTaskRequest;
import com.huawei.goku.taskcenter.model.request.TCQueryTaskDetailInfoRequest;
import com.huawei.goku.taskcenter.model.request.TCQueryTaskInfoRequest;
import com.huawei.goku.taskcenter.model.response.TCQueryTaskDetailInfoResponse;
import com.huawei.goku.taskcenter.service.ITaskCenterService;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;

public class TaskCenterHelper {
    private static AppLogger LOGGER = AppLogger.getInstance(TaskCenterHelper.class);
    
    /**
     * Sentinel for no task: getTaskID returns it, and waitTaskCenterOperate and getTaskInfo reject
     * it.
     */
    public static final long INVALID_TASK_ID = -1;

    /**
     * Result that waitTaskCenterOperate sets on timeout or interruption, not when the task itself
     * reports failure.
     */
    public static final int TASK_FAILED = 1;

    public static final int WAIT_TIME_OUT = 2;

    public static final String TASKCENTER_USER_ID = "-1";
    
    /**
     * Asks the task center for a new task ID for userID; a null or empty userID, or any exception
     * from applyTask, yields INVALID_TASK_ID instead of an exception.
     */
    public static long getTaskID(final String userID) {
        LOGGER.debug("Enter getTaskID from task center, userID : {}", userID);
        
        if (StringHelper.isNullOrEmpty(userID)) {
            LOGGER.error("getTaskID userID is null or empty");
            return INVALID_TASK_ID;
        }

        // The service is looked up again on every call, and the request carries only the user ID.
        ITaskCenterService service = (ITaskCenterService)ServiceProxyFactory.lookup(ITaskCenterService.class);
        TCApplyTaskRequest applyTaskRequest = new TCApplyTaskRequest(userID);
        long taskID = INVALID_TASK_ID;
        try {
            taskID = service.applyTask(applyTaskRequest);
        } catch (ResourceOperationException e) {
            LOGGER.error("getTaskID from task center error", e);
            return INVALID_TASK_ID;
        } catch (Exception e) {
            LOGGER.error("getTaskID from task center error", e);
            return INVALID_TASK_ID;
        }

        LOGGER.debug("Leave getTaskID, taskID : {}", taskID);
        return taskID;
    }
    
    /**
     * wait task center task completed.
     * @param  taskID       the task ID need wait
     * @param targetStatus  the status means task executed success.
     * @param failStatus    the status means need break wait.
     * @param timeOut       the time out(ms) for the wait.    
     * @return task result.
     * @throws StackException  if querying the task center fails
     */
    public static TaskCenterOperateResponse waitTaskCenterOperate(final long taskID, final TaskCenterTaskStatus targetStatus,
            TaskCenterTaskStatus failStatus, final int timeOut) throws StackException {
        LOGGER.debug("Enter waitTaskCenterOperate, taskID : {}, timeOut : {}", taskID, timeOut);

        TaskCenterOperateResponse taskResponse = new TaskCenterOperateResponse();

        // Both guards must hold; otherwise the else branch fills the response through
        // ErrorMsgHelper with code 5100001 and never queries the service.
        if (taskID != INVALID_TASK_ID && targetStatus != null) {
            // The request asks for sub-tasks so that, on failure, the error code can be taken from
            // a failed sub-task.
            TCQueryTaskDetailInfoRequest queryRequest = new TCQueryTaskDetailInfoRequest("0", taskID);
            queryRequest.setWithSubTask(true);
            TCQueryTaskDetailInfoResponse queryResponse = null;
            TaskCenterTaskInfo mainTaskInfo = null;
            List<TaskCenterTaskInfo> subTaskInfoList = null;
            TaskCenterTaskInfo subTaskInfo = null;
            int i = 0;
            // A timeOut of 0 polls without limit; otherwise the loop runs timeOut/10000 + 1 times,
            // each with one query and one 10 s sleep. For example, timeOut 30000 gives i = 0..3,
            // so four queries and about 40 s, and any timeOut from 1 to 9999 still gets one query.
            // Integer division truncates toward zero, so -5000 also gives one query, while -20000
            // gives none and returns TASK_FAILED at once.
            for (i = 0; timeOut == 0 || i <= (timeOut / 10000); i++) {
                try {
                    // Any exception here, like a null response or a null main task below, ends the
                    // wait with StackException 5100003 instead of a result code.
                    queryResponse = RemoteInstFactory.getTaskCenterService().queryTaskDetailInfo(queryRequest);
                } catch (Exception e) {
                    LOGGER.error("ITaskCenterService.queryTaskInfo() Exception. e = {}", e);
                    throw new StackException(5100003, "ITaskCenterService.queryTaskInfo() Exception", e);
                }

                if (queryResponse == null) {
                    LOGGER.error("ITaskCenterService.queryTaskInfo() return null. ");
                    throw new StackException(5100003, "ITaskCenterService.queryTaskInfo() Exception");
                }

                mainTaskInfo = queryResponse.getTaskInfo();
                if (mainTaskInfo == null) {
                    LOGGER.error("ITaskCenterService.queryTaskInfo, return taskInfo is null");
                    throw new StackException(5100003, "ITaskCenterService.queryTaskInfo() Exception");
                }
            
                TaskCenterTaskStatus status = mainTaskInfo.getStatus();
        
                // Only the main task's status decides success; sub-task statuses are read only on
                // failure.
                if (targetStatus != null && targetStatus.equals(status)) {
                    LOGGER.debug("task {} executed success, current status is {}", taskID, status);
                    taskResponse.setResult(0);
                    return taskResponse;
                }
        
                // With a null failStatus this branch never runs, so only the target status, the
                // loop limit or an interrupt ends the wait.
                if (failStatus != null && failStatus.equals(status)) {
                    LOGGER.error("task {} executed failed (), current status is {}", taskID, status);
                    String retCode = null;
                    subTaskInfoList = queryResponse.getSubTaskInfos();
                    if (subTaskInfoList != null) {
                        // Takes the error code of the first sub-task whose status equals
                        // failStatus; when no sub-task matches, retCode stays null.
                        for (int index = 0; index < subTaskInfoList.size(); index++) {
                            subTaskInfo = subTaskInfoList.get(index);
                            if (failStatus.equals(subTaskInfo.getStatus())) {
                                retCode = subTaskInfo.getErrorCode();
                                break;
                            }
                        }
                    }
                    // -1 is passed as the fallback value, which covers a retCode left null when no
                    // failed sub-task was found.
                    taskResponse.setResult(StringHelper.parseIntFromString(retCode, -1));
                    return taskResponse;
                }

                // not success nor failed,sleep 10000 ms then query again
                try {
                    LOGGER.debug("ITaskCenterService.queryTaskInfo on times {}", i);
                    // The sleep also follows the last permitted query, so a finite wait spends one
                    // more full interval before it returns the timeout result.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    LOGGER.error("Thread sleep error in waitTaskOperate");
                    // keep the interrupt status and stop waiting.
                    Thread.currentThread().interrupt();
                    // An interrupted wait reports TASK_FAILED, the same code as a timeout.
                    taskResponse.setResult(TASK_FAILED);
                    return taskResponse;
                }
            }

            // Reached only after every iteration allowed by a finite timeOut has run.
            LOGGER.error("task excuted over time({})", timeOut);
            taskResponse.setResult(TASK_FAILED);
            return taskResponse;
        } else {
            LOGGER.error("waitTaskCenterOperate required paramter taskID({}) and targetStatus({}) is null or empty", taskID,
                targetStatus);
            ErrorMsgHelper.setErrorMsg(5100001, taskResponse);
            return taskResponse;
        }
    }
    
    /**
     * query the taskinfo    
     * @param  taskId       the task ID need query
     * @return task info.
     */
    public static TaskCenterTaskInfo getTaskInfo(long taskId) {
        // INVALID_TASK_ID is rejected here, and this query does not request sub-tasks.
        if(taskId == INVALID_TASK_ID) {
            LOGGER.error("getTaskStatus error, taskId is invalid.");
            return null;
        }
        
        LOGGER.debug("Enter getTaskStatuc, taskId:{}", taskId);
        TaskCenterTaskInfo taskInfo = null;
        TCQueryTaskInfoRequest request = new TCQueryTaskInfoRequest();
        request.setTaskId(taskId);
        try {
            // Only TaskOperationException is caught and turned into null; any other exception from
            // the service reaches the caller.
            taskInfo = RemoteInstFactory.getTaskCenterService().queryTaskInfo(request);
        } catch(TaskOperationException e) {
            LOGGER.error("call ITaskCenterService.queryTaskInfo error.", e);
            return null;
        }
        
        if(taskInfo == null) {
            LOGGER.error("call ITaskCenterService.queryTaskInfo failed, return null");
            return null;
        }
        
        LOGGER.debug("Leave getTaskStatuc, taskId:{}, taskInfo:{}", taskId, taskInfo);
        return taskInfo;
    }
    
    /**
	 * notify taskcenter task update status    
	 * @param  taskID       the task ID to update
	 * @param  errorCode    0 for success, otherwise the failure error code
	 * @param  failReason   the failure reason, set only if not empty
	 * @throws StackException if updating the task fails
	 */
	public static void notifyTaskUpdateStatus(long taskID, int errorCode, String failReason) throws StackException {
		// Sends a new TaskCenterTaskInfo holding only the task ID, the status and, when they
		// apply, an error code and fail reason.
		LOGGER.debug("notifyTaskUpdateStatus start, taskID={}, errorCode={}", taskID, errorCode);
        ITaskCenterService taskCenterService = (ITaskCenterService) ServiceProxyFactory.lookup(ITaskCenterService.class);
        TaskCenterTaskInfo taskInfo = null;
        try {
        	taskInfo = new TaskCenterTaskInfo();
        	taskInfo.setTaskId(taskID);
	        // Zero maps to SUCCESS with no error code; any other value maps to FAILED and is
	        // stored as a decimal string, so 5100003 becomes "5100003".
	        if(0 == errorCode) {
	        	taskInfo.setStatus(TaskCenterTaskStatus.SUCCESS);
	        } else {
	        	taskInfo.setStatus(TaskCenterTaskStatus.FAILED);
	        	taskInfo.setErrorCode(String.valueOf(errorCode));
	        }
	        
	        // A reason is stored even on success if one is given; a null or empty reason is left
	        // unset.
	        if(StringUtils.isNotEmpty(failReason)) {
	        	taskInfo.setFailReason(failReason);
	        }
            
            LOGGER.info("notifyTaskUpdateStatus, taskInfo={}", taskInfo);
            taskCenterService.updateTask(taskInfo);
        }
        catch (Exception e) {
            // Any failure in this block becomes StackException 5100003, and the caught exception
            // is only logged, not attached to it.
            LOGGER.error("notifyTaskUpdateStatus, updateTask failed", e);
            throw new StackException(5100003);
        }
        LOGGER.debug("notifyTaskUpdateStatus end");
	}
}
