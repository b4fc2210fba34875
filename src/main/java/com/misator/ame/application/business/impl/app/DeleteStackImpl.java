/*
 * Handles a delete-stack request by validating it, loading the stack's create order and record,
 * and checking that the status allows deletion. It then moves the stack to DELETE_IN_PROGRESS with
 * a conditional update and starts a DeleteStackAsync thread. The response code reflects only these
 * steps. The deletion's own outcome is written to the stack record later by that thread.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.request.DeleteStackRequest;
import com.misator.ame.deployment.itfc.stack.model.response.DeleteStackResponse;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.user.business.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.wcc.framework.AppProperties;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;

/**
 * 删除栈
 *
 */
public class DeleteStackImpl extends StackCommonOperate {

    private final AppLogger LOGGER = AppLogger.getInstance(DeleteStackImpl.class);

    /**
     * 删除栈
     *
     * @param stackID 栈id
     * @param request 请求参数
     * @return 响应消息
     */
    public DeleteStackResponse deleteStackImpl(String stackID, DeleteStackRequest request) {
        LOGGER.debug("deleteStackImpl: stackID={}, request={}", stackID, request);
        DeleteStackResponse rsp = new DeleteStackResponse();
        // Error codes are written into rsp through ErrorMsgHelper, and 0 marks success.
        if (request == null || !request.check()) {
            LOGGER.error("deleteStackImpl error, invalid request");
            ErrorMsgHelper.setErrorMsg(5100001, rsp);
            return rsp;
        }

        // The create order is fetched before the stack lookup, so a null list ends with 5100003
        // before any check for a missing stack.
        List<Map<String, String>> createList = getCreateOrder(stackID);
        if (null == createList) {
            LOGGER.error("GetCreateOrder error in deleteStack, stackID:{}", stackID);
            ErrorMsgHelper.setErrorMsg(5100003, rsp);
            return rsp;
        }

        StackInfo info = null;
        try {
            info = STACK_DAO.selectByStackID(stackID);
        } catch (DBOperatorException e) {
            LOGGER.error("SelectStack failed in deleteStack, stackID:" + stackID, e);
            ErrorMsgHelper.setErrorMsg(5100003, rsp);
            return rsp;
        }

        /**
         * 栈不存在，直接返回成功
         */
        if (null == info) {
            LOGGER.info("Try to delete a not exist stack, stackID:{}", stackID);
            ErrorMsgHelper.setErrorMsg(0, rsp);
            return rsp;
        }

        /**
         * 判断是否可以删除，如果forceDelete为true则直接进入删除逻辑
         */
        StackStatus status = info.getStackStatus();
        // Without force, any of the five in-progress statuses rejects the request with 5102101. A
        // forced delete skips this check and proceeds from any status.
        if (!request.isForceDelete() && ((StackStatus.CREATE_IN_PROGRESS).equals(status) || (StackStatus.DELETE_IN_PROGRESS).equals(status)
                || (StackStatus.START_IN_PROGRESS).equals(status) || (StackStatus.STOP_IN_PROGRESS).equals(status)
                || (StackStatus.UPDATE_IN_PROGRESS).equals(status))) {
            LOGGER.error("StackStatus cannot support delete, status:{}", status);
            ErrorMsgHelper.setErrorMsg(5102101, rsp);
            return rsp;
        }

        // The status moves to DELETE_IN_PROGRESS before the thread starts. Unless the stack was
        // already read as DELETE_IN_PROGRESS, that status is excluded from the update. Exactly one
        // updated row is required to go on.
        List<StackStatus> whereStatus = new ArrayList<StackStatus>();
        if (!(StackStatus.DELETE_IN_PROGRESS).equals(status)) {
            whereStatus.add(StackStatus.DELETE_IN_PROGRESS);
        }
        int effecCount = 0;
        try {
            effecCount = STACK_DAO.updateStatus(stackID, StackStatus.DELETE_IN_PROGRESS, null, whereStatus, "not in");
        } catch (DBOperatorException e) {
            LOGGER.error("SelectStack failed in deleteStack, stackID: " + stackID, e);
            ErrorMsgHelper.setErrorMsg(5100003, rsp);
            return rsp;
        }

        // A count other than 1 rejects with 5102101. For example, a non-forced request gets 0 when
        // another request has already set DELETE_IN_PROGRESS, since the where clause excludes that
        // status.
        if (effecCount != 1) {
            LOGGER.error("UpdateStack in deleteStack failed, effecCount:{}, stackID:{}", effecCount, stackID);
            ErrorMsgHelper.setErrorMsg(5102101, rsp);
            return rsp;
        }

        int errorCode = startDeleteTask(info, request, createList);
        ErrorMsgHelper.setErrorMsg(errorCode, rsp);

        return rsp;
    }

    /**
     * 启动后台删除线程
     *
     * @param stackInfo 栈信息
     * @param request 请求信息
     * @param createList 创建列表
     * @return 任务启动结果
     */
    public int startDeleteTask(StackInfo stackInfo, DeleteStackRequest request, List<Map<String, String>> createList) {
        int maxDeleteSize = 0;
        try {
            // A value of 0 or less, or a failed read, falls back to a pool of 30 threads.
            maxDeleteSize = AppProperties.getAsInt("maxnum_deletestack_simultaneous_threads");
            if (maxDeleteSize <= 0) {
                LOGGER.error("System var maxnum_deletestack_simultaneous_threads must be a positive nubmer:{}",
                        maxDeleteSize);
                maxDeleteSize = 30;
            }
        } catch (Exception e) {
            LOGGER.error("Read the system var maxnum_deletestack_simultaneous_threads failed", e);
            maxDeleteSize = 30;
        }

        String stackID = stackInfo.getStackID();
        StackEnvironment stackEnv = new StackEnvironment();
        stackEnv.setStackId(stackID);
        stackEnv.setStackName(stackInfo.getStackName());

        // The app type set here decides which removal branch DeleteStackAsync takes after the
        // resources are deleted.
        UserInfo userInfo = new UserInfo(request.getUserID(), request.getUserRole());
        stackEnv.setUserInfo(userInfo);
        stackEnv.setSafeMode(request.getSafeMode());
        stackEnv.setStackType(request.getAppType());

        LOGGER.info("DeleteStackAsync Start, stackID:{}", stackID);
        String threadName = "DeleteStackAsync[" + stackID + ']';
        // The thread is started and not joined, so 0 is returned at once. The stack stays
        // DELETE_IN_PROGRESS until the thread records an outcome.
        new DeleteStackAsync(threadName, stackEnv, createList, maxDeleteSize, request.isForceDelete()).start();
        return 0;
    }

}
