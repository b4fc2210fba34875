/*
 * Handles a start-stack request: it validates the request, loads the stack and its creation order,
 * and moves the status to START_IN_PROGRESS only from START_FAILED or STOPED. It then hands the
 * work to StartStackThreadController and returns at once. Error codes are 5100001 for a bad
 * request, 5100003 for lookup, DB or creation-order failures, and 5102201 when the status change
 * matched no row. STACK_DAO, getCreateOrder and setResponse come from StackCommonOperate.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.request.StartStackRequest;
import com.misator.ame.deployment.itfc.stack.model.response.StartStackResponse;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.user.business.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;

public class StartStackImpl extends StackCommonOperate
{
    private AppLogger LOGGER = AppLogger.getInstance(StartStackImpl.class);
    
    public StartStackResponse startStackImpl(StartStackRequest request)
    {
        StartStackResponse rsp = new StartStackResponse();
        if(request == null || !request.check())
        {
        	LOGGER.error("StartStackImpl: request is null or stackID is null");
            setResponse(rsp, 5100001);
            return rsp;
        }

        String stackID = request.getStackID();
        
        StackInfo info = null;
        
        try
        {
            info = STACK_DAO.selectByStackID(stackID);
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("SelectStack failed in startStack, stackID:" + stackID, e);
            
            setResponse(rsp, 5100003);
            return rsp;
        }
        
        // A stack that does not exist gets the same code 5100003 as a DB failure.
        if (null == info)
        {
            LOGGER.info("Try to start a not exist stack, stackID:{}", stackID);
            
            setResponse(rsp, 5100003);
            return rsp;
        }
        
        List<Map<String, String>> createList = getCreateOrder(stackID);
        
        if (null == createList)
        {
            LOGGER.error("GetCreateOrder error in startStack, stackID:{}", stackID);
            
            setResponse(rsp, 5100003);
            return rsp;
        }
        
        // With whereStatus and "in", the update matches the row only while its status is one of
        // these two values.
        List<StackStatus> whereStatus = new ArrayList<StackStatus>();
        whereStatus.add(StackStatus.START_FAILED);
        whereStatus.add(StackStatus.STOPED);
        int effecCount = 0;
        
        // 只有启动失败或已停止的栈才能更新为启动中
        try
        {
            // The conditional update acts as a compare-and-set. For two concurrent requests on a
            // STOPED stack, the first changes one row and the second changes none. A RUNNING stack
            // also yields 0 rows and answers 5102201.
            effecCount = STACK_DAO.updateStatus(stackID, StackStatus.START_IN_PROGRESS, null, 
                    whereStatus, "in");
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("SelectStack failed in startStack, stackID: " + stackID, e);
            
            setResponse(rsp, 5100003);
            return rsp;
        }
        
        if (effecCount != 1)
        {
            LOGGER.error("UpdateStack in startStack failed, updateResult:{}, stackID:{}",
                    new Object[]{effecCount, stackID});
            
            setResponse(rsp, 5102201);
            return rsp;
        }
        
    	// startStartTask returns 0, so the response reports success once the task is queued; the
    	// real outcome is written later to the stack status.
    	int errorCode = startStartTask(info, request.getUserID(), request.getUserRole(), createList);
    	setResponse(rsp, errorCode);
    	return rsp;
    }
    
    /**
     * Builds the StackEnvironment from the stack's ID and name and the requesting user, then
     * queues the start through a new controller.
     */
    public int startStartTask(StackInfo stackInfo, String userID, String userRole, List<Map<String, String>> createList)
    {
        String stackID = stackInfo.getStackID();
        
        StackEnvironment stackEnv = new StackEnvironment();
        stackEnv.setStackId(stackID);
        stackEnv.setStackName(stackInfo.getStackName());
        UserInfo userInfo = new UserInfo(userID, userRole);
        stackEnv.setUserInfo(userInfo);
        
        LOGGER.info("StartStackAsync start, stackID:{}", stackID);
        
        // This name is used only in the controller's debug log.
        String threadName = "StartStackAsync[" + stackID + ']';
        
        StartStackThreadController threadCtrl = new 
                StartStackThreadController(threadName, stackEnv, createList);
        
        threadCtrl.startStackTask();

        return 0;
    }
}
