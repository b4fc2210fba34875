/*
 * Runs a queued delete task. After the task is marked PROCESSING, a task with no stack ID is
 * finished locally through deleteInstance and destroyTask. Otherwise AMEImpl is asked to delete
 * the stack, in safe mode when the task requests it. On a "0" result the task's deal count is
 * written back and a DELETE_APP operation log is recorded. Any other result goes to the inherited
 * exceptionHandling, with a message taken from the response where possible. Database failures end
 * in AMEException 5100007, and a thrown delete call ends in 5100003.
 */
package com.misator.ame.application.business.impl.task;

import com.misator.ame.application.business.constants.TaskExtraOpetion;
import com.misator.ame.application.business.constants.TaskStatus;
import com.misator.ame.application.business.impl.AMEImpl;
import com.misator.ame.application.business.impl.applog.RecordAppLevelLog;
import com.misator.ame.application.business.model.DeleteServiceInstanceRequestAdapter;
import com.misator.ame.application.repository.db.model.TaskBean;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.deployment.itfc.stack.model.types.AppOpType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.annotation.Transactional;
import org.wcc.framework.log.AppLogger;

class DestroyInstanceProcessor extends TaskProcessor
{
    private final AppLogger LOGGER = AppLogger.getInstance(DestroyInstanceProcessor.class);
    
    DestroyInstanceProcessor(TaskBean task)
    {
        super(task);
    }
    
    @Override
    @Transactional
    public void run()
    {
        LOGGER.debug("DestroyInstanceProcessor: process {}", task.toString());
        
        try
        {
            transferTaskStaus(TaskStatus.PROCESSING);
        }
        catch (Exception e)
        {
            LOGGER.error("database exception, fail to update task status", e);
            throw new AMEException(String.valueOf(5100007));
        }
        
        // delete the task, no need to supervise
        if (StringUtils.isEmpty(task.getStackID()))
        {
            try
            {
                // Both calls share one catch, so a failure in either becomes AMEException 5100007
                // and the method does not return normally.
                deleteInstance();
                LOGGER.debug("DestroyInstanceProcessor.process: this task is deleted");
                destroyTask();
            }
            catch (Exception e)
            {
                LOGGER.error(
                    "DestroyInstanceProcessor.process: delete task failed, database exception",
                    e);
                
                throw new AMEException(String.valueOf(5100007));
                
            }
            return;
        }
        
        Map<String, Object> ameRsp = null;
        try
        {
            // The final argument is true for every request built here; safe mode is switched on
            // only when the task's extra option string equals the SAFE_DELETE constant name.
            DeleteServiceInstanceRequestAdapter deleteServiceInstanceRequestAdapter = new DeleteServiceInstanceRequestAdapter(
                task.getLoginUserID(),
                task.getUserType(),
                task.getRoleID(),
                task.getStackID(),
                true);
            
            if (TaskExtraOpetion.SAFE_DELETE.name().equals(task.getTaskExtraOpetion()))
            {
                deleteServiceInstanceRequestAdapter.setSafeMode(true);
            }
            
            // invoke AME to delete stack
            ameRsp = new AMEImpl()
                .deleteServiceInstance(deleteServiceInstanceRequestAdapter);
        }
        catch (Exception e)
        {
            Map<String, String> errMessageMap = new HashMap<String, String>();
            errMessageMap.put("zh_CN", "系统异常。");
            errMessageMap.put("en_US", "System error.");
            LOGGER.error("DestroyInstanceProcessor: invoke AME failed enter exceptionHandling",
                e);
            exceptionHandling(errMessageMap, AppOpType.DELETE_APP);
            throw new AMEException(String.valueOf(5100003));
        }
        
        // Only the string "0" under "resultCode" counts as success; a null map, a missing key or
        // any other code goes to the error branch.
        if (ameRsp != null && "0".equals(ameRsp.get("resultCode")))
        {
            try
            {
                // update task info
            	Map<String, Object> attr = new HashMap<String, Object>();
            	// Only the deal count column is written, using the value already held on the task.
            	attr.put("dealcount", task.getDealCount());
            	
            	int resCode = -1;
            	try {
            		resCode = taskDao.update(task.getTaskID(), attr);
            		
            	} catch (Exception e) {
            		LOGGER.error("update failed: Exception is :{}", e);
            		throw new AMEException(String.valueOf(5100007));
				}
            	// A DAO result of -1 is treated as a failed update. Both inner throws are caught
            	// again by the enclosing catch, which logs a second time and rethrows a fresh
            	// 5100007.
            	if (-1 == resCode)
            	{
            		LOGGER.error("update failed: DBConstant.INVALID_DB_EFFECTS == resCode");
            		throw new AMEException(String.valueOf(5100007));
            	}
                
                // Attributed to the login user, whereas the deploy path attributes its log to the
                // task creator.
                RecordAppLevelLog.recordAppLog(task.getStackID(), task.getLoginUserID(),AppOpType.DELETE_APP);
                
                LOGGER.debug("DestroyInstanceProcessor: invoke AME succeed, transfer status of task({}) to PROCESSING",
                    task.getTaskID());
            }
            catch (Exception e)
            {
                LOGGER.error(
                    "DestroyInstanceProcessor: succeed to invoke AME to create stack,db exception, stackID("
                        + task.getStackID() + ") into task and instance table",
                    e);
                
                throw new AMEException(String.valueOf(5100007));
            }
            
        }
        else
        {
            // The message choice follows the deploy path but reads map keys. An "errorMessage"
            // entry is cast to a string map; otherwise the "resultCode" string is translated;
            // otherwise the generic text is used. The result is reported without throwing.
            Map<String, String> errMessageMap = new HashMap<String, String>();
            
            if (ameRsp != null && ameRsp.containsKey("errorMessage"))
            {
                errMessageMap = (Map<String, String>)ameRsp.get("errorMessage");
            }
            else if (ameRsp != null && ameRsp.containsKey("resultCode"))
            {
                errMessageMap = setErrMessageByErrCode((String)ameRsp.get("resultCode"));
            }
            else
            {
                errMessageMap.put("zh_CN", "系统异常。");
                errMessageMap.put("en_US", "System error.");
            }
            LOGGER.debug("DestroyInstanceProcessor: failed to invoke AME to delete stack, enter exceptionHandling");
            exceptionHandling(errMessageMap, AppOpType.DELETE_APP);
        }
    }
}
