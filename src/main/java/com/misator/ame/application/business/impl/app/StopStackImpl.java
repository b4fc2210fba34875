/*
 * Handles a user's request to stop a stack. It reads the stack and its resources grouped by order,
 * then moves the stack status only if it is currently RUNNING or STOP_FAILED. A stack with no
 * resources goes straight to STOPED. Otherwise the stack is set to STOP_IN_PROGRESS and
 * StopStackThreadController queues a StopStackAsync run that stops the levels in the background.
 * The response only says whether the request was accepted; the background run writes the final
 * STOPED or STOP_FAILED status later.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.request.StopStackRequest;
import com.misator.ame.deployment.itfc.stack.model.response.StopStackResponse;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.user.business.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;

/***
 * this class handles the stop stack requests
 * 
 */

public class StopStackImpl extends StackCommonOperate {

    private final AppLogger LOGGER = AppLogger.getInstance(StopStackImpl.class);

    /***
     * this function deal the stopStack order send by user. Input:StopStackRequest Ouput:
     * StopStackResponse
     */
    public StopStackResponse stopStackImpl(String stackID, StopStackRequest request) {
        // set default response
        StopStackResponse response = new StopStackResponse();
        // Stays null until the select succeeds; a DB error and a missing stack both return 5100003
        // before it is read.
        StackInfo info = null;
        // get the stack from DB, the stack in the request must exist
        try {
            info = STACK_DAO.selectByStackID(stackID);
        } catch (DBOperatorException e) {
            LOGGER.error("SelectStack failed in startStack, stackID:" + stackID, e);
            setResponse(response, 5100003);
            return response;
        }
        if (null == info) {// stack not exist
            LOGGER.info("Try to stop a not exist stack, stackID:{}", stackID);
            setResponse(response, 5100003);
            return response;
        }
        // first step: get resources, and sort by order
        List<Map<String, String>> resources = null;
        try {
            // Each list entry is one order level that maps a stack resource id to its resource
            // type; StopStackAsync walks this list from the last index down to index 0.
            resources = STACK_RESOURCE_RELATION_DAO.groupByOrder(stackID);
        } catch (DBOperatorException e) {
            LOGGER.error("DB error accured when call selectByCount, stackID = " + stackID, e);
            setResponse(response, 5100003);
            return response;
        }
        // second step: judge whether resource is empty
        if (StringHelper.isNullOrEmpty(resources)) {
            // With nothing to stop, no background work is started and the status moves straight to
            // STOPED, but only from STOP_FAILED or RUNNING; for example a RUNNING stack with no
            // resources ends STOPED and the request returns 0 at once.
            List<StackStatus> stopableStatus = new ArrayList<StackStatus>();
            stopableStatus.add(StackStatus.STOP_FAILED);
            stopableStatus.add(StackStatus.RUNNING);
            try {
                // The count is the number of rows whose status matched the list; 0 means the stack
                // is in another status or no longer exists, and is reported as 5102603.
                if (STACK_DAO.updateStatus(stackID, StackStatus.STOPED, null, stopableStatus, "in") < 1) {
                    LOGGER.error(
                            "Update stack status does not effect, maybe current status doest not support stop or record has been deleted, stackId = {}",
                            stackID);
                    setResponse(response, 5102603);
                    return response;
                }
            } catch (DBOperatorException e) {
                LOGGER.error(
                        "DBOperatorException accured when update stack status, stackId = " + stackID,
                        e);
                setResponse(response, 5100003);
                return response;
            }
        } else {
            // third step: update stack status if the stack is not stopping
            // (stackstatus must be in the list [STOP_FAILED,RUNNING])
            List<StackStatus> whereStatus = new ArrayList<StackStatus>();
            whereStatus.add(StackStatus.STOP_FAILED);
            whereStatus.add(StackStatus.RUNNING);
            int effecCount = -1;
            try {
                // This conditional update also blocks a second stop: once one request has set
                // STOP_IN_PROGRESS, a repeat finds a status outside the list, updates 0 rows and
                // gets 5102603 instead of starting another run.
                effecCount = STACK_DAO.updateStatus(stackID, StackStatus.STOP_IN_PROGRESS, null,
                        whereStatus, "in");
            } catch (DBOperatorException e) {
                LOGGER.error("DBException accured when update stack status stackId = " + stackID, e);
                setResponse(response, 5100003);
                return response;
            }
            if (effecCount < 1) {
                LOGGER.error(
                        "Update stack status does not effect, maybe current status doest not support stop or record has been deleted, stackId = {}",
                        stackID);
                setResponse(response, 5102603);
                return response;
            }
            // fourth Step: do stop asynchronous
            StackEnvironment stackEnv = new StackEnvironment();
            // The requesting user and the stack name travel to the background run in the
            // environment, and StopStackAsync reads the stack id from it for every status update.
            UserInfo userInfo = new UserInfo(request.getUserID(), request.getUserRole());
            stackEnv.setUserInfo(userInfo);
            stackEnv.setStackId(stackID);
            stackEnv.setStackName(info.getStackName());

            // A name such as "ThreadPool-s1-web", for stack s1 named web, is only logged by the
            // controller; the queued task builds its StopStackAsync with the name "StopStack[s1]".
            StringBuilder threadName = new StringBuilder("ThreadPool-").append(stackEnv.getStackId())
                    .append("-").append(stackEnv.getStackName());
            // stopStackTask only queues the work and returns; if the submission fails, the
            // controller itself marks the stack STOP_FAILED.
            new StopStackThreadController(threadName.toString(), resources, stackEnv)
                    .stopStackTask();
        }
        // return response
        response.setResult(0);
        return response;
    }

}
