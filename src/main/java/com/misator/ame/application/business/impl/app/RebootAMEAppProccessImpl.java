/*
 * Resumes stack operations that were still in progress, by their stored status, when the process
 * started. Each method selects stacks in one or two in-progress statuses through STACK_DAO and
 * skips null entries. Delete and start runs first need the stack's create order from
 * getCreateOrder and then go to DeleteStackImpl or StartStackImpl. Create and repair runs go to
 * CreateStackImpl.retryCreateStack. A database error in the first select ends the method, while
 * per-stack result codes are only logged.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.request.DeleteStackRequest;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;

public class RebootAMEAppProccessImpl extends StackCommonOperate {

    private final AppLogger LOGGER = AppLogger.getInstance(RebootAMEAppProccessImpl.class);

    /**
     * Restarts deletion for DELETE_IN_PROGRESS stacks, passing each stack's stored user ID and
     * stack ID to a new delete task together with its create order.
     */
    public void rebootDeleteStack() {

        List<StackInfo> infos = null;
        try {
            List<String> statusList = new ArrayList<String>();
            statusList.add(StackStatus.DELETE_IN_PROGRESS.toString());
            infos = STACK_DAO.selectByStackStatus(statusList);
        } catch (DBOperatorException e) {
            LOGGER.error("RebootDeleteStack failed, DB error, RebootDeleteStack finish", e);
            return;
        }

        if (null == infos) {
            LOGGER.info("SelectByStackStatus in rebootDeleteStack infos is null, RebootDeleteStack finish");
            return;
        }

        if (infos.isEmpty()) {
            LOGGER.info("SelectByStackStatus in rebootDeleteStack infos is null, RebootDeleteStack finish");
            return;
        }

        for (StackInfo info : infos) {
            LOGGER.debug("RebootDeleteStack in stackinfo:{}", info);
            if (null == info) {
                LOGGER.info("StackInfo is null in RebootDeleteStack, try to skip");
                continue;
            }

            // A null order, which getCreateOrder also returns on a database error, skips this
            // stack, and no delete task is started for it.
            List<Map<String, String>> createList = getCreateOrder(info.getStackID());
            if (null == createList) {
                LOGGER.info("CreatList is null in RebootDeleteStack, stackID:{}", info.getStackID());
                continue;
            }

            DeleteStackRequest request = new DeleteStackRequest(info.getUserID(), null, info.getStackID(), true, false);
            // The returned code is only logged; nothing here retries or reports it.
            int errorCode = new DeleteStackImpl().startDeleteTask(info, request, createList);
            LOGGER.info("RebootDeleteStack out stackinfo:{}, errorCode:{}", new Object[]{info, errorCode});
            
        }
        
    }

    /**
     * Restarts START_IN_PROGRESS stacks in the same way as rebootDeleteStack, with no request
     * object: the stored user ID and create order go straight to startStartTask.
     */
    public void rebootStartStack() {

        List<StackInfo> infos = null;
        try {
            List<String> statusList = new ArrayList<String>();
            statusList.add(StackStatus.START_IN_PROGRESS.toString());
            infos = STACK_DAO.selectByStackStatus(statusList);
        } catch (DBOperatorException e) {
            LOGGER.error("RebootDeleteStack failed, DB error, RebootStartStack finish", e);
            return;
        }

        if (null == infos) {
            LOGGER.info("SelectByStackStatus in rebootDeleteStack infos is null, RebootStartStack finish");
            return;
        }

        if (infos.isEmpty()) {
            LOGGER.info("SelectByStackStatus in rebootDeleteStack infos is empty, RebootStartStack finish");
            return;
        }

        for (StackInfo info : infos) {

            LOGGER.info("RebootDeleteStack in stackinfo:{}", info);
            if (null == info) {
                LOGGER.info("Find info is null in RebootStartStack");
                continue;
            }

            List<Map<String, String>> createList = getCreateOrder(info.getStackID());
            if (null == createList) {
                LOGGER.info("CreateList is null in RebootStartStack");
                continue;
            }

            int errorCode = new StartStackImpl().startStartTask(info, info.getUserID(), null, createList);
            LOGGER.info("RebootDeleteStack out stackinfo:{}, errorCode:{}", new Object[]{info, errorCode});
        }

    }

    /**
     * Resumes both CREATE_IN_PROGRESS and REPAIR_IN_PROGRESS stacks with retryCreateStack, the
     * same call RepairStackImpl makes for a user repair.
     */
    public void retryCreatingStackWhenProcStart() {
        LOGGER.debug("enter retryCreatingStackWhenProcStart.");
        List<StackInfo> stackInfos = null;
        try {
            List<String> statusList = new ArrayList<String>();
            statusList.add(StackStatus.CREATE_IN_PROGRESS.toString());
            statusList.add(StackStatus.REPAIR_IN_PROGRESS.toString());
            stackInfos = STACK_DAO.selectByStackStatus(statusList);
        } catch (DBOperatorException e) {
            LOGGER.error("exception:STACK_DAO.selectByStackStatus:" + StackStatus.CREATE_IN_PROGRESS.toString(), e);
            return;
        }
        // Null and empty results both end the method early with only a warning.
        if (null == stackInfos || stackInfos.isEmpty()) {
            LOGGER.warn("Can't find Stack by status({}), stackInfo:{}. so no need to resume stack's creating.",
                    new Object[]{StackStatus.CREATE_IN_PROGRESS, stackInfos});
            return;
        }
        LOGGER.debug("STACK_DAO.selectByStackStatus {}.", stackInfos);
        String stackID = null;
        for (StackInfo stackInfo : stackInfos) {
            if (null == stackInfo) {
                LOGGER.error("stackInfo is null, so no need to resume the stack.");
                continue;
            }
            stackID = stackInfo.getStackID();
            LOGGER.info("begin resume creating stack({}).", stackID);
            try {
                // Every exception is caught per stack, so one failed retry does not stop the
                // stacks after it.
                new CreateStackImpl().retryCreateStack(stackInfo, null);
            } catch (Exception e) {
                LOGGER.error("resume creating stack({}) failed.", stackID);
                LOGGER.error("retryCreateStack:" + stackInfo, e);
                continue;
            }
            LOGGER.info("resume creating stack({}) successful.", stackID);
        }
    }
}
