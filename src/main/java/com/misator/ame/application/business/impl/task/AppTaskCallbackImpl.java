/*
 * Serves as the task center's callbacks for stack tasks. Booker functions run when a task reaches
 * a status: the start and stop bookers delete the stack's stack_status row, and the stop-all
 * parent booker books a sub-task and asks the VM adapter to stop running VMs under it. Query
 * functions read the stack through getAppData, then queryStackInfo, then describeStacks, and turn
 * its StackStatus into a TaskCenterTaskStatus, adding a bilingual FailInfo on failure. Each
 * instance builds its own task manager, application service and DAO, and every public method uses
 * them. Methods report failures through task status or return codes; StackException is caught
 * before any public method returns.
 */
package com.misator.ame.application.business.impl.task;

import com.misator.ame.application.repository.StackStatusDaoImpl;
import com.misator.ame.application.service.ApplicationServiceImpl;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeStacksRequest;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeStacksResponse;
import com.misator.ame.deployment.itfc.stack.model.types.AmeEventType;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.deployment.itfc.stack.service.IApplicationService;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.vmadapter.itfc.request.StopAllRunningVMsInStacksReq;
import com.misator.ame.vmadapter.itfc.response.StopAllRunningVMsInStacksRes;
import com.huawei.goku.taskcenter.common.FailInfo;
import com.huawei.goku.taskcenter.common.LanguageType;
import com.huawei.goku.taskcenter.common.MultiLanguageStrings;
import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;
import com.huawei.goku.taskcenter.model.TaskCenterTaskInfo;
import com.huawei.goku.taskcenter.model.request.TCRegisterTaskRequest;
import com.huawei.goku.taskcenter.model.response.TCCallbackBookerFuncResponse;
import com.huawei.goku.taskcenter.model.response.TCCallbackQueryFuncResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * This class contains the callback functions for AppTaskManagerImpl tasks in Taskcenter.
 */
public class AppTaskCallbackImpl {

    /**
     * logger class
     */
    AppLogger LOGGER = AppLogger.getInstance(AppTaskCallbackImpl.class);

    /**
     * The count of VMs that stopAllRunningVms returns when nothing is running. When it matches,
     * the parent booker records code 0 on the sub-task right away and returns without waiting for
     * any VM stop.
     */
    private static final int NO_VMS_NEED_TO_STOP = 0;

    /**
     * taskManager
     */
    private TaskManagerImpl taskManagerImpl = new TaskManagerImpl();

    /**
     * The application service that queryStackInfo calls to describe a stack. It is created
     * directly on each instance, unlike the DAO, which comes from DaoFactory.
     */
    private final IApplicationService stackImpl = new ApplicationServiceImpl();

    /**
     * StackStatusDaoImpl obj
     */
    private final StackStatusDaoImpl STACK_STATUS_DAO = (StackStatusDaoImpl) DaoFactory
            .getDaoObject(StackStatusDaoImpl.class);

    /**
     * stop stacks in taskscenter booker callback function
     * 
     * @param taskInfo
     *            task info
     * @return response
     */
    public TCCallbackBookerFuncResponse stopAllStackBookerFunc(TaskCenterTaskInfo taskInfo) {
        LOGGER.debug("Enter stopAllStackBookerFunc, taskInfo is : {}", taskInfo);
        TCCallbackBookerFuncResponse response = new TCCallbackBookerFuncResponse();

        // A null taskInfo returns code 5100004 and never touches the DAO.
        if (null == taskInfo) {
            LOGGER.error("stopAllStackBookerFunc input para taskInfo is null");
            response.setRetCode(5100004);
            return response;
        }
        TaskCenterTaskStatus status = taskInfo.getStatus();
        Map<String, Object> appData = taskInfo.getAppTaskData();
        // The task's app data must hold the stack id under "stackId". The map itself is used
        // without a null check, so whoever registers the task must supply it.
        String stackId = (String) appData.get("stackId");
        // Only a FAILED stop task removes the stack_status row. Every other status leaves the row
        // in place and returns the default response.
        switch (status) {
        case FAILED:
            try {
                STACK_STATUS_DAO.delete(stackId);
            } catch (DBOperatorException e) {
                LOGGER.error("delete from stack_status error , stackId is : {}", stackId);
            }
            break;
        default:
            break;
        }
        LOGGER.debug("Leave stopAllStackBookerFunc, response is : {}", response);
        return response;

    }

    /**
     * start stacks in taskscenter booker callback function
     * 
     * @param taskInfo
     *            task info
     * @return response
     */
    public TCCallbackBookerFuncResponse startAllStackBookerFunc(TaskCenterTaskInfo taskInfo) {
        LOGGER.debug("Enter startAllStackBookerFunc, taskInfo is : {}", taskInfo);
        TCCallbackBookerFuncResponse response = new TCCallbackBookerFuncResponse();

        // A null taskInfo gets the same 5100004 code as the stop booker.
        if (null == taskInfo) {
            LOGGER.error("startAllStackBookerFunc input para taskInfo is null");
            response.setRetCode(5100004);
            return response;
        }

        TaskCenterTaskStatus status = taskInfo.getStatus();
        Map<String, Object> appData = taskInfo.getAppTaskData();
        String stackId = (String) appData.get("stackId");

        // This is the reverse of the stop booker: here only SUCCESS deletes the stack_status row,
        // and a failed start leaves it.
        switch (status) {
        case SUCCESS:
            try {
                STACK_STATUS_DAO.delete(stackId);
            } catch (DBOperatorException e) {
                LOGGER.error("delete from stack_status error , stackId is : {}", stackId);
            }
            break;
        default:
            break;
        }
        LOGGER.debug("Leave startAllStackBookerFunc, response is : {}", response);
        return response;
    }

    /**
     * start stack query function
     * 
     * @param registerTaskRequest
     *            task info
     * @return response
     */
    public TCCallbackQueryFuncResponse startStackQueryFunc(TCRegisterTaskRequest registerTaskRequest) {
        LOGGER.debug("Enter startStackQueryFunc, registerTaskRequest is : {}", registerTaskRequest);
        TCCallbackQueryFuncResponse callbackQueryFuncResponse = new TCCallbackQueryFuncResponse();
        // getAppData returns null when the app data is missing, when describeStacks fails, or when
        // no stack comes back. Each of these is reported as FAILED, with no FailInfo attached.
        StackInfo stackInfo = getAppData(registerTaskRequest);
        if (stackInfo == null) {
            LOGGER.error("startStackQueryFunc error, stackInfo is null.");
            callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.FAILED);

            return callbackQueryFuncResponse;
        }
        StackStatus stackStatus = stackInfo.getStackStatus();

        // RUNNING maps to SUCCESS and START_IN_PROGRESS maps to RUNNING. START_FAILED maps to
        // FAILED with a reason. Any other stack status falls to default and leaves the response
        // status unset.
        switch (stackStatus) {
        case RUNNING:
            callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.SUCCESS);
            break;
        case START_FAILED:
            int errorCode = stackInfo.getStackStatusErrorCode();
            // this error code is treated as success
            if (5602005 == errorCode) {
                callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.SUCCESS);
                // This break leaves the outer switch before any FailInfo is built, so a response
                // treated as success carries no failure reason.
                break;
            }

            // else failed
            Map<String, String> startFailReason = stackInfo.getStackStatusReason();
            MultiLanguageStrings failReason = new MultiLanguageStrings();
            failReason.setString(LanguageType.ZH_CN, startFailReason.get("zh_CN"));
            failReason.setString(LanguageType.EN_US, startFailReason.get("en_US"));
            FailInfo afailInfo = new FailInfo(failReason, null);
            // The numeric code is passed on as its decimal text, for example 123 becomes "123".
            afailInfo.setErrorCode(String.valueOf(errorCode));
            callbackQueryFuncResponse.setFailInfo(afailInfo);
            callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.FAILED);
            break;
        case START_IN_PROGRESS:
            callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.RUNNING);
            break;
        default:
            break;
        }
        LOGGER.debug("Leave startStackQueryFunc, callbackQueryFuncResponse is : {}", callbackQueryFuncResponse);
        return callbackQueryFuncResponse;
    }

    /**
     * stop stack query function
     * 
     * @param registerTaskRequest
     *            task info
     * @return response
     */
    public TCCallbackQueryFuncResponse stopStackQueryFunc(TCRegisterTaskRequest registerTaskRequest) {
        LOGGER.debug("Enter stopStackQueryFunc, registerTaskRequest is : {}", registerTaskRequest);
        TCCallbackQueryFuncResponse callbackQueryFuncResponse = new TCCallbackQueryFuncResponse();

        // The same lookup as the start query. The error log text names the start function even
        // though this is the stop path.
        StackInfo stackInfo = getAppData(registerTaskRequest);
        if (stackInfo == null) {
            LOGGER.error("startStackQueryFunc error, stackInfo is null.");
            callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.FAILED);

            return callbackQueryFuncResponse;
        }
        StackStatus stackStatus = stackInfo.getStackStatus();

        // STOP_IN_PROGRESS maps to RUNNING and STOPED maps to SUCCESS. STOP_FAILED maps to FAILED
        // unless the code is the one exempted below. Any other status leaves the response status
        // unset.
        switch (stackStatus) {
        case STOP_IN_PROGRESS:
            callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.RUNNING);
            break;
        case STOPED:
            callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.SUCCESS);
            break;
        case STOP_FAILED:
            int errorCode = stackInfo.getStackStatusErrorCode();
            // this error code is treated as success
            if (5602005 == errorCode) {
                callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.SUCCESS);
                break;
            }

            // else failed
            Map<String, String> stopFailReason = stackInfo.getStackStatusReason();
            MultiLanguageStrings failReason = new MultiLanguageStrings();
            failReason.setString(LanguageType.ZH_CN, stopFailReason.get("zh_CN"));
            failReason.setString(LanguageType.EN_US, stopFailReason.get("en_US"));
            FailInfo afailInfo = new FailInfo(failReason, null);
            afailInfo.setErrorCode(String.valueOf(stackInfo.getStackStatusErrorCode()));

            callbackQueryFuncResponse.setFailInfo(afailInfo);
            callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.FAILED);
            break;
        default:
            break;
        }
        LOGGER.debug("Leave stopStackQueryFunc, callbackQueryFuncResponse is : {}", callbackQueryFuncResponse);
        return callbackQueryFuncResponse;
    }

    /**
     * query stack Info
     * 
     * @param stackId
     *            stack id
     * @param userId
     *            user id
     * @param userRole
     *            user role
     * @return StackInfo
     */
    public StackInfo queryStackInfo(String stackId, String userId, String userRole) {
        // Describes exactly one stack, by building a one-element id list, on behalf of the given
        // user and role. getAppData passes a null role.
        LOGGER.debug("Enter queryStackInfo, stackId is :{}, userId is :{}", new Object[] { stackId, userId });
        DescribeStacksRequest request = new DescribeStacksRequest(userId, userRole);
        List<String> stackIdLst = new ArrayList<String>();
        stackIdLst.add(stackId);
        request.setStackIDList(stackIdLst);
        DescribeStacksResponse response = stackImpl.describeStacks(request);
        // describeStacks reports success only as result 0. A null response or any non-zero result
        // gives null, so callers cannot tell a failed call from a missing stack.
        if (null == response || 0 != response.getResult()) {
            LOGGER.error("describeStacks failed! ");
            return null;
        }
        List<StackInfo> stackInfoLst = response.getStacks();
        // An empty list, a null list or a null first entry gives null. If more than one stack came
        // back, only the first is used.
        if (null == stackInfoLst || stackInfoLst.isEmpty() || null == stackInfoLst.get(0)) {
            LOGGER.error("get stackInfoLst failed! ");
            return null;
        }
        LOGGER.debug("Leave queryStackInfo, StackInfo is :{}", stackInfoLst.get(0));
        return stackInfoLst.get(0);
    }

    /**
     * parent task callback booker function of stop all stacks
     * 
     * @param taskInfo
     *            task info
     * @return response
     */
    public TCCallbackBookerFuncResponse stopAllStackParentBookerFunc(TaskCenterTaskInfo taskInfo) {
        // Runs when the parent stop-all task finishes. On SUCCESS it books one sub-task and asks
        // the VM adapter to stop running VMs under that sub-task id. CANCELLED, COMPLETED and
        // FAILED mark the parent as failed, and any other status is answered as not finished. Each
        // failure after the null check returns code 0 and records the error on a task instead.
        LOGGER.debug("Enter stopAllStackParentBookerFunc, taskInfo is : {}", taskInfo);
        TCCallbackBookerFuncResponse response = new TCCallbackBookerFuncResponse();
        // input para check
        if (null == taskInfo) {
            LOGGER.error("stopAllStackParentBookerFunc input para taskInfo is null");
            response.setRetCode(5100004);
            return response;
        }
        TaskCenterTaskStatus status = taskInfo.getStatus();
        String userId = taskInfo.getUserId();
        long parentTaskId = taskInfo.getParentTaskId();

        if (TaskCenterTaskStatus.SUCCESS == status) {
            // stop vms
            long subTaskId = -1L;
            try {
                subTaskId = applyStopVmsTask(parentTaskId, userId);
            } catch (StackException e) {
                LOGGER.error("applyStopVmsTask failed , StackException is :{}", e);
                // If booking the sub-task fails, the error code goes on the parent task, because
                // there is no sub-task to hold it.
                taskManagerImpl.isUpdateTaskStatus(parentTaskId, e.getErrorCode(), null);
                response.setRetCode(0);
                LOGGER.debug("Leave stopAllStackParentBookerFunc.");
                return response;
            }
            int stopVMs = NO_VMS_NEED_TO_STOP;

            try {
                stopVMs = stopAllRunningVms(subTaskId, userId);
            } catch (StackException e) {
                LOGGER.error("stopAllRunningVms failed , StackException is :{}", e);
                // Once the sub-task exists, VM stop errors go on it rather than on the parent. An
                // example is 5102609 when the adapter itself returned a non-zero code.
                taskManagerImpl.isUpdateTaskStatus(subTaskId, e.getErrorCode(), null);
                response.setRetCode(0);
                LOGGER.debug("Leave stopAllStackParentBookerFunc.");
                return response;
            }
            if (NO_VMS_NEED_TO_STOP == stopVMs) {
                LOGGER.error("stopAllRunningVms success , no vm need to stop.");
                // With nothing to stop, the sub-task is given code 0 here; no later VM stop would
                // update it.
                taskManagerImpl.isUpdateTaskStatus(subTaskId, 0, null);
                response.setRetCode(0);
                LOGGER.debug("Leave stopAllStackParentBookerFunc.");
                return response;
            }

        } else if (TaskCenterTaskStatus.CANCELLED != status && TaskCenterTaskStatus.COMPLETED != status
                && TaskCenterTaskStatus.FAILED != status) {
            // task not finished
            LOGGER.error("stopAllStackParentBookerFunc task is not finished.");
            // Any status other than SUCCESS, CANCELLED, COMPLETED or FAILED means the parent is
            // still open. The method answers 5100003 and updates no task.
            response.setRetCode(5100003);
            return response;
        } else {
            // stop stacks failed
            LOGGER.error("stop all stacks failed.");
            // A parent that ended CANCELLED, COMPLETED or FAILED is marked with 5102608, and the
            // booker still returns 0.
            taskManagerImpl.isUpdateTaskStatus(parentTaskId, 5102608, null);
            response.setRetCode(0);
            LOGGER.debug("Leave stopAllStackParentBookerFunc.");
            return response;
        }
        // Reached only when the adapter reported a non-zero number of VMs to stop. In that case
        // the sub-task is left without a status update here, and the response keeps its default
        // code.
        LOGGER.debug("Leave stopAllStackParentBookerFunc, response is : {}", response);

        return response;
    }

    /**
     * stop all running vms
     * 
     * @param taskId
     *            task id
     * @param userId
     *            user id
     * @return status
     * @throws StackException
     *             stack exception
     */
    private int stopAllRunningVms(long taskId, String userId) throws StackException {
        // Turns each failure into a StackException. A thrown remote call or a null reply gives
        // 5100003, and a non-zero adapter error code gives 5102609. On success it returns the
        // adapter's count of VMs to stop.
        LOGGER.debug("Enter stopAllRunningVms, taskId is :{}", taskId);
        StopAllRunningVMsInStacksReq request = new StopAllRunningVMsInStacksReq();
        request.setUserID(userId);
        request.setTaskId(taskId);
        StopAllRunningVMsInStacksRes stopVmsResponse = null;
        try {
            // Any exception, whether from getting the adapter instance or from the call itself, is
            // turned into 5100003. The original exception is only logged.
            stopVmsResponse = RemoteInstFactory.getVmAdapterInst().stopAllRunningVMsInStacks(request);
        } catch (Exception e) {
            // if the remote call failed
            LOGGER.error("stopAllRunningVMsInStacks failed, Exception is:{}", e);
            throw new StackException(5100003);
        }
        if (null == stopVmsResponse) {
            // if the remote call returned null
            LOGGER.error("stopAllRunningVMsInStacks failed, stopVmsResponse is null.");
            throw new StackException(5100003);
        }
        if (0 != stopVmsResponse.getErrorCode()) {
            // if stopAllRunningVMsInStacks returned an error code
            LOGGER.error("stopAllRunningVMsInStacks failed, errorcode is :{}", stopVmsResponse.getErrorCode());
            throw new StackException(5102609);
        }

        LOGGER.debug("Leave stopAllRunningVms, vms need to stop is :{}", stopVmsResponse.getStopVmsNum());
        return stopVmsResponse.getStopVmsNum();
    }

    /**
     * apply task to stop running vms
     * 
     * @param parentTaskId
     *            parent task id
     * @param userId
     *            user id
     * @return subTaskId
     * @throws StackException
     *             stack exception
     */
    private long applyStopVmsTask(long parentTaskId, String userId) throws StackException {
        // Books one sub-task under the parent and throws 5103101 when applySubTask returns the -1
        // sentinel.
        LOGGER.debug("Enter applyStopVmsTask, parentTaskId is :{}", parentTaskId);
        long subTaskId = -1L;
        subTaskId = taskManagerImpl.applySubTask(parentTaskId, userId);
        if (-1L == subTaskId) {
            LOGGER.error("apply stop vms task failed");
            throw new StackException(5103101);
        }
        // subTaskApplyOver is called only after a valid sub-task id has been obtained. If booking
        // failed, the exception above means it is never called.
        taskManagerImpl.subTaskApplyOver(parentTaskId);
        LOGGER.debug("Leave applyStopVmsTask, subTaskId is :{}", subTaskId);
        return subTaskId;
    }

    /**
     * get application data
     * 
     * @param registerTaskRequest
     *            request
     * @return stack Info
     */
    public StackInfo getAppData(TCRegisterTaskRequest registerTaskRequest) {
        // registerTaskRequest must not be null; only its app data map is checked. The stack id and
        // user id are cast from the map as Strings.
        Map<String, Object> appData = registerTaskRequest.getAppData();
        if (null == appData) {
            LOGGER.error("appData is null");
            return null;
        }

        String stackId = (String) appData.get("stackId");
        String userId = (String) appData.get("userId");

        // No role is taken from the app data, so the stack is described with a null role.
        String userRole = null;
        StackInfo stackInfo = queryStackInfo(stackId, userId, userRole);
        if (null == stackInfo) {
            LOGGER.error("queryStackInfo() return null");
            return null;
        }
        return stackInfo;
    }

    /**
     * query ame task status,progress and so on
     * 
     * @param registerTaskRequest
     *            request
     * @param ameEventType
     *            ame event type
     * @return response
     */
    public TCCallbackQueryFuncResponse stackQueryFunc(TCRegisterTaskRequest registerTaskRequest,
            AmeEventType ameEventType) {
        LOGGER.debug("Enter createStackQueryFunc, registerTaskRequest is : {}", registerTaskRequest);
        TCCallbackQueryFuncResponse callbackQueryFuncResponse = new TCCallbackQueryFuncResponse();

        // appData
        Map<String, Object> appData = registerTaskRequest.getAppData();
        // Unlike the null-stack case below, missing app data returns null rather than a response
        // object, so callers must handle a null result.
        if (null == appData) {
            LOGGER.error("appData is null");
            return null;
        }

        StackInfo stackInfo = getAppData(registerTaskRequest);
        if (stackInfo == null) {
            // For a delete, a null stack is reported as SUCCESS. That covers a stack that is gone,
            // but also a describeStacks failure, because getAppData returns null for both.
            if (AmeEventType.DELETE_APP == ameEventType) {
                LOGGER.error("startStackQueryFunc error, stackInfo is null.");
                // delete is end,return success
                callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.SUCCESS);
                return callbackQueryFuncResponse;
            } else {
                LOGGER.error("startStackQueryFunc error, stackInfo is null.");
                // Every event type other than DELETE_APP treats a missing stack as FAILED, with no
                // FailInfo.
                callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.FAILED);
                return callbackQueryFuncResponse;
            }
        }
        StackStatus stackStatus = stackInfo.getStackStatus();

        // Each event type has one success status (none for DELETE_APP), one failure status, and
        // RUNNING for everything else. Unlike the start and stop query functions, error code
        // 5602005 gets no special handling, and unlisted stack statuses become RUNNING rather than
        // unset. Event types not listed here leave the status unset.
        switch (ameEventType) {
        case STOP_ONE_APP:
            switch (stackStatus) {
            case STOPED:
                callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.SUCCESS);
                break;
            case STOP_FAILED:
                // A stop failure here always becomes FAILED, carrying the stack's code and
                // bilingual reason.
                int errorCode = stackInfo.getStackStatusErrorCode();

                Map<String, String> startFailReason = stackInfo.getStackStatusReason();
                MultiLanguageStrings failReason = new MultiLanguageStrings();
                failReason.setString(LanguageType.ZH_CN, startFailReason.get("zh_CN"));
                failReason.setString(LanguageType.EN_US, startFailReason.get("en_US"));
                FailInfo afailInfo = new FailInfo(failReason, null);
                afailInfo.setErrorCode(String.valueOf(errorCode));
                callbackQueryFuncResponse.setFailInfo(afailInfo);
                callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.FAILED);
                break;
            default:
                callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.RUNNING);
                break;
            }
            break;
        case START_ONE_APP:
            // start stack
            switch (stackStatus) {
            case RUNNING:
                callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.SUCCESS);
                break;
            case START_FAILED:
                // The same FailInfo as in the stop branch, built from the START_FAILED code and
                // reason.
                int errorCode = stackInfo.getStackStatusErrorCode();

                Map<String, String> startFailReason = stackInfo.getStackStatusReason();
                MultiLanguageStrings failReason = new MultiLanguageStrings();
                failReason.setString(LanguageType.ZH_CN, startFailReason.get("zh_CN"));
                failReason.setString(LanguageType.EN_US, startFailReason.get("en_US"));
                FailInfo afailInfo = new FailInfo(failReason, null);
                afailInfo.setErrorCode(String.valueOf(errorCode));
                callbackQueryFuncResponse.setFailInfo(afailInfo);
                callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.FAILED);
                break;
            default:
                callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.RUNNING);
                break;
            }
            break;
        case CREATE_APP:
            // create stack
            switch (stackStatus) {
            case RUNNING:
                callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.SUCCESS);
                break;
            case CREATE_FAILED:
                // Creation failures report the stack's code and reason in the same way.
                int errorCode = stackInfo.getStackStatusErrorCode();

                Map<String, String> startFailReason = stackInfo.getStackStatusReason();
                MultiLanguageStrings failReason = new MultiLanguageStrings();
                failReason.setString(LanguageType.ZH_CN, startFailReason.get("zh_CN"));
                failReason.setString(LanguageType.EN_US, startFailReason.get("en_US"));
                FailInfo afailInfo = new FailInfo(failReason, null);
                afailInfo.setErrorCode(String.valueOf(errorCode));
                callbackQueryFuncResponse.setFailInfo(afailInfo);
                callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.FAILED);
                break;
            default:
                // RUNNING has to be set before getPercent, because getPercent may change it to
                // FAILED. Reversing the order would overwrite that FAILED with RUNNING.
                callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.RUNNING);
                // Only the numerator of the stack's progress string becomes the completion value,
                // for example "2/10" gives 2, not 20.
                int numerator = getPercent(callbackQueryFuncResponse, stackInfo.getStackCreatePercent());
                callbackQueryFuncResponse.setCompletePercent(numerator);
                break;
            }
            break;
        case DELETE_APP:
            switch (stackStatus) {
            // A delete reports success only through the null-stack branch above. Here every status
            // other than DELETE_FAILED counts as RUNNING.
            case DELETE_IN_PROGRESS:
                callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.RUNNING);
                break;
            case DELETE_FAILED:
                int errorCode = stackInfo.getStackStatusErrorCode();

                Map<String, String> startFailReason = stackInfo.getStackStatusReason();
                MultiLanguageStrings failReason = new MultiLanguageStrings();
                failReason.setString(LanguageType.ZH_CN, startFailReason.get("zh_CN"));
                failReason.setString(LanguageType.EN_US, startFailReason.get("en_US"));
                FailInfo afailInfo = new FailInfo(failReason, null);
                afailInfo.setErrorCode(String.valueOf(errorCode));
                callbackQueryFuncResponse.setFailInfo(afailInfo);
                callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.FAILED);
                break;
            default:
                callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.RUNNING);
                break;
            }
            break;
        case REPAIR_APP:
            switch (stackStatus) {
            case RUNNING:
                callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.SUCCESS);
                break;
            case REPAIR_FAILED:
                // Repair failures are reported like the other failed states. A repaired stack
                // counts as done once it is RUNNING again.
                int errorCode = stackInfo.getStackStatusErrorCode();
                Map<String, String> startFailReason = stackInfo.getStackStatusReason();
                MultiLanguageStrings failReason = new MultiLanguageStrings();
                failReason.setString(LanguageType.ZH_CN, startFailReason.get("zh_CN"));
                failReason.setString(LanguageType.EN_US, startFailReason.get("en_US"));
                FailInfo afailInfo = new FailInfo(failReason, null);
                afailInfo.setErrorCode(String.valueOf(errorCode));
                callbackQueryFuncResponse.setFailInfo(afailInfo);
                callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.FAILED);
                break;
            default:
                callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.RUNNING);
                break;
            }
            break;
        default:
            break;
        }

        LOGGER.debug("Leave startStackQueryFunc, callbackQueryFuncResponse is : {}", callbackQueryFuncResponse);
        return callbackQueryFuncResponse;
    }

    /**
     * Returns the integer before the first "/". "2/10" gives 2 and "7" gives 7, while a null or
     * empty string gives 0 and leaves the status alone. "/10" or "x/10" cannot be parsed, so it
     * returns 0 and sets the response to FAILED as a side effect.
     */
    private int getPercent(TCCallbackQueryFuncResponse callbackQueryFuncResponse, String percentString) {
        int numerator = 0;
        if (StringUtils.isNotEmpty(percentString)) {
            String[] number = percentString.split("/");
            // percent="2/10"; percent.split("/")== [2][10]
            try {
                numerator = Integer.valueOf(number[0]);
            } catch (Exception e) {
                LOGGER.error("getPercent error, get percent error.");
                callbackQueryFuncResponse.setStatus(TaskCenterTaskStatus.FAILED);
                return numerator;
            }
        }
        return numerator;
    }
}
