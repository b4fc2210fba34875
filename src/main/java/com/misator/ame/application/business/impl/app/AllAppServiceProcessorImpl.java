/*
 * Starts or stops every application stack in one request, and reports the default PVM deployment
 * setting. Both stack operations check the request, read the status of all stacks through the
 * stack DAO, and hand that list to a TaskManagerImpl, which submits one task per stack and returns
 * a map holding "ErrorCode" and "stackNum". Start submits the per-stack tasks directly under the
 * caller's task ID. Stop first requests a STOP_ALL_APP subtask and submits the per-stack tasks
 * under that subtask's ID. Failures never throw: each is returned as a numeric result code on the
 * response.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.application.business.impl.task.TaskManagerImpl;
import com.misator.ame.application.business.itfc.AllAppServiceProcessor;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.CommonUtil;
import com.misator.ame.deployment.itfc.stack.model.request.StartAllStacksRequest;
import com.misator.ame.deployment.itfc.stack.model.request.StopAllStacksRequest;
import com.misator.ame.deployment.itfc.stack.model.response.DescPVMDeployStateResp;
import com.misator.ame.deployment.itfc.stack.model.response.StartAllStacksResponse;
import com.misator.ame.deployment.itfc.stack.model.response.StopAllStacksResponse;
import com.misator.ame.deployment.itfc.stack.model.types.AmeEventType;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * [系统间或子系统间接口]全部应用服务接口类. <br>
 * 包括: 启动全部应用接口、停止全部应用接口
 */
public class AllAppServiceProcessorImpl extends StackCommonOperate implements AllAppServiceProcessor {
    
    // AME log类:AME统一日志
    private final AppLogger LOGGER = AppLogger.getInstance(AllAppServiceProcessorImpl.class);

    /**
     * DAO obtained once per processor instance from the framework factory and shared by both start
     * and stop for the all-stack status query.
     */
    private final StackDaoImpl STACK_DAO = (StackDaoImpl) DaoFactory.getDaoObject(StackDaoImpl.class);

    /**
     * 查询应用栈状态成功，且应用栈数量大于0，向TM提交事务．
     */
    @Override
    public StartAllStacksResponse startAllStacks(StartAllStacksRequest request) {

        LOGGER.debug("Enter startAllStacksm, StartAllStacksRequest :{}", request);

        StartAllStacksResponse rsp = new StartAllStacksResponse();

        // 参数非法
        if (request == null) {
            LOGGER.error("StartAllStacksRequest is null");
            // A null request cannot supply a task ID or user, so the method returns before any DAO
            // or task-manager work.
            setResponse(rsp, 5100004);
            return rsp;
        }

        long taskID = request.getTaskID();

        // 校验必须参数
        if (StringUtils.isEmpty(request.getUserID())) {
            LOGGER.error("Missing required parameter userID");
            setResponse(rsp, 5100001);
            return rsp;
        }

        List<Map<String, Object>> stackStatus = null;
        // A null list means the query itself failed, which is reported as an error; an empty list
        // means the query succeeded but there are no stacks, which is handled separately below as
        // a success.
        stackStatus = STACK_DAO.queryAllStackStatus();

        // stack status query failed.
        if (null == stackStatus) {
            LOGGER.error("queryAllStackStatus return null. ");
            rsp.setResult(5100003);
            return rsp;
        }
        // 提交任务到TM
        TaskManagerImpl taskManagerImpl = new TaskManagerImpl();
        if (stackStatus.isEmpty()) {
            LOGGER.warn("No stack to start ! ");
            // With no stacks, no per-stack task is submitted, so the caller's task is updated here
            // with status 0, and the response reports success with a stack count of 0.
            taskManagerImpl.isUpdateTaskStatus(taskID, 0, null);
            rsp.setResult(0);
            rsp.setStackNum(0);
            return rsp;
        }

        Map<String, Integer> optResult = null;

        // The whole status list is submitted as per-stack START_APP tasks under the caller's
        // taskID. The returned map is read only through its "ErrorCode" and "stackNum" entries.
        optResult = taskManagerImpl.submitStopOrStartAllStacksTask(taskID, request.getUserID(), stackStatus,
                AmeEventType.START_APP);

        if (null == optResult) {
            LOGGER.error("submit start stacks tasks failed, get optResult is null");
            setResponse(rsp, 5100003);
            return rsp;
        }

        // A non-zero "ErrorCode" from the task manager is passed unchanged to the caller as the
        // response result.
        if (0 != optResult.get("ErrorCode").intValue()) {
            LOGGER.error("Submit Start All Stacks Task failed!");
            setResponse(rsp, optResult.get("ErrorCode").intValue());
            return rsp;
        }
        rsp.setResult(0);
        // The reported count is the task manager's "stackNum" rather than stackStatus.size(), so
        // it reflects how many stacks were actually queued.
        rsp.setStackNum(optResult.get("stackNum").intValue());
        LOGGER.debug("Leave startAllStacks, StackNum to be started is : {}", optResult.get("stackNum"));
        return rsp;
    }

    /**
     * 查询应用栈状态成功，且应用栈数量大于0，向TM提交事务．
     */
    @Override
    public StopAllStacksResponse stopAllStacks(StopAllStacksRequest request) {

        LOGGER.debug("Enter stopAllStacks, StopAllStacksRequest : {}", request);

        StopAllStacksResponse rsp = new StopAllStacksResponse();

        // 参数非法
        if (request == null) {
            LOGGER.error("StopAllStacksRequest is null");
            setResponse(rsp, 5100004);
            return rsp;
        }

        long taskID = request.getTaskID();

        // 校验必须参数
        if (StringUtils.isEmpty(request.getUserID())) {
            LOGGER.error("Missing required parameter stackId, userID or userRole");
            setResponse(rsp, 5100001);
            return rsp;
        }

        List<Map<String, Object>> stackStatus = null;
        // Uses the same all-stack status query as startAllStacks, so both operations see the same
        // set of stacks.
        stackStatus = STACK_DAO.queryAllStackStatus();

        if (null == stackStatus) {
            LOGGER.error("queryAllStackStatus return null. ");
            rsp.setResult(5100003);
            return rsp;
        }
        // 提交任务到TM
        TaskManagerImpl taskManagerImpl = new TaskManagerImpl();
        if (stackStatus.isEmpty()) {
            LOGGER.warn("stopAllStacks : No stack to stop!");
            taskManagerImpl.isUpdateTaskStatus(taskID, 0, null);
            rsp.setResult(0);
            rsp.setStackNum(0);
            return rsp;
        }
        // stackStatus.isEmpty() == false
        long stopAllStaskTaskId = -1;
        // 申请子任务
        try {
            // Unlike start, stop first creates a STOP_ALL_APP subtask under the caller's task. Its
            // ID becomes the parent of every per-stack stop task. The trailing true is passed
            // through to the task manager unchanged.
            stopAllStaskTaskId = taskManagerImpl.submitSubtask(taskID, request.getUserID(), AmeEventType.STOP_ALL_APP,
                    true);
        } catch (StackException e) {
            LOGGER.error("submitSubtask failed, StackException is :{}", e);
            rsp.setResult(e.getErrorCode());
            return rsp;
        }
        // -1 is both the initial value and the invalid-ID value the task manager can return. If it
        // is still -1 here, no subtask exists and nothing may be submitted under it.
        if (-1 == stopAllStaskTaskId) {
            LOGGER.error("applySubtask return invalid subTaskId.");
            rsp.setResult(5103101);
            return rsp;
        }
        Map<String, Integer> optResult = null;

        // The per-stack STOP_APP tasks are submitted under the new subtask ID, not under the
        // caller's taskID.
        optResult = taskManagerImpl.submitStopOrStartAllStacksTask(stopAllStaskTaskId, request.getUserID(),
                stackStatus, AmeEventType.STOP_APP);
        if (null == optResult) {
            LOGGER.error("submit stop stacks tasks failed, get optResult is null");
            setResponse(rsp, 5100003);
            return rsp;
        }
        // Same result handling as startAllStacks: a non-zero "ErrorCode" is returned as the
        // result, and otherwise "stackNum" becomes the reported count.
        if (0 != optResult.get("ErrorCode").intValue()) {
            LOGGER.error("submit stop stacks tasks failed!");
            setResponse(rsp, optResult.get("ErrorCode").intValue());
            return rsp;
        }
        rsp.setResult(0);
        rsp.setStackNum(optResult.get("stackNum").intValue());
        LOGGER.debug("Leave stopAllStacks, StackNum to be stopped is : {}", optResult.get("stackNum"));
        return rsp;
    }

    @Override
    public DescPVMDeployStateResp descPVMDeployState() {
        LOGGER.debug("descPVMDeployState: start");
        // 获取PVM部署方式默认设置开关.
        boolean defaultFlg = CommonUtil.getPVMDefaultPolicyFlg();
        DescPVMDeployStateResp
                response =
                new DescPVMDeployStateResp(defaultFlg);
        LOGGER.debug("descPVMDeployState: start, response={}", response);
        return response;
    }
}
