/*
 * Runs a queued deploy task. It marks the task PROCESSING, then repairs an existing application
 * when the task has no template body, or otherwise creates a new stack. Creation goes through
 * AMEImpl and repair goes through RepairStackImpl. Each path writes an application-level operation
 * log on success and passes failures to the inherited exceptionHandling with the matching
 * AppOpType. A service call that throws is reported and then rethrown as AMEException 5100003,
 * while a call that returns an unsuccessful result is only reported. Failures in the status change
 * or the log write end in AMEException 5100007.
 */
package com.misator.ame.application.business.impl.task;

import com.misator.ame.application.business.constants.TaskStatus;
import com.misator.ame.application.business.impl.AMEImpl;
import com.misator.ame.application.business.impl.app.RepairStackImpl;
import com.misator.ame.application.business.impl.applog.RecordAppLevelLog;
import com.misator.ame.application.business.model.CreateServiceInstanceRequest;
import com.misator.ame.application.business.model.CreateServiceInstanceResponse;
import com.misator.ame.application.repository.db.model.TaskBean;
import com.misator.ame.common.business.impl.ConfigImpl;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.deployment.itfc.stack.model.request.RepairApplicationRequest;
import com.misator.ame.deployment.itfc.stack.model.response.RepairApplicationResponse;
import com.misator.ame.deployment.itfc.stack.model.types.AppOpType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.transaction.annotation.Transactional;
import org.wcc.framework.log.AppLogger;

public class DeployInstanceProcessor extends TaskProcessor
{
    private final AppLogger LOGGER = AppLogger.getInstance(DeployInstanceProcessor.class);
    
    public DeployInstanceProcessor(TaskBean task)
    {
        super(task);
    }
    
    /**
     * The status change comes first, so a failure there stops the task before any stack operation
     * starts; the original exception is logged and replaced by code 5100007.
     */
    @Override
    @Transactional
    public void run()
    {
        LOGGER.debug("DeployInstanceProcessor: process {}", task.toString());
        
        try
        {
            transferTaskStaus(TaskStatus.PROCESSING);
        }
        catch (Exception e)
        {
            LOGGER.error("database exception, fail to update task status", e);
            throw new AMEException(String.valueOf(5100007));
        }
        
        // 工单中模板内容为空，说明需要走修复流程；否则走创建流程
        if(StringUtils.isEmpty(task.getTemplateBody())){
            LOGGER.debug("template body in task is empty, so need to repair application.");
            handleRepairApp();
        }else{
            LOGGER.debug("template body in task is empty, so need to create application.");
            handleCreateApp();
        }
    }
    
    /**
     * Treats the call as successful when the returned error code is "0" or equals the configured
     * ConfigImpl.getRebuildAppfailed() value. A null response or a null code counts as failure. A
     * thrown call is rethrown after it is reported, but an unsuccessful response is reported
     * without throwing, so run() returns normally in that case.
     */
    private void handleCreateApp(){
        // invoke AME to create stack
        CreateServiceInstanceResponse ameRsp = null;
        try
        {
            ameRsp = new AMEImpl().createServiceInstance(new CreateServiceInstanceRequest(task));
            
        }
        catch (Exception e)
        {
            LOGGER.error("DeployInstanceProcessor: invoke AME failed enter exceptionHandling",
                e);
            // Generic bilingual message, used because there is no response to take a message from.
            Map<String, String> errMessageMap = new HashMap<String, String>();
            errMessageMap.put("zh_CN", "系统异常。");
            errMessageMap.put("en_US", "System error.");
            exceptionHandling(errMessageMap, AppOpType.CREATE_APP);
            throw new AMEException(String.valueOf(5100003));
            
        }
        
        // Example: an error code equal to the configured rebuild value is handled exactly like
        // "0", so the operation log is written instead of an error report.
        if (null != ameRsp && ameRsp.getErrorCode() != null
            && ("0".equals(ameRsp.getErrorCode()) || ConfigImpl.getRebuildAppfailed().equals(ameRsp.getErrorCode())))
        {
            try
            {
                LOGGER.debug("DeployInstanceProcessor: invoke AME succeed, transfer status of task({}) to PROCESSING",
                    task.getTaskID());
                // The log is keyed by the stack ID's string form and attributed to the task
                // creator.
                RecordAppLevelLog.recordAppLog(task.getStackID().toString(),task.getCreator(),AppOpType.CREATE_APP);
            }
            catch (Exception e)
            {
                LOGGER.error(
                    "DeployInstanceProcessor:succeed to invoke AME to create stack, db exception, stackID("
                        + task.getStackID() + ") into task and instance table",
                    e);
                throw new AMEException(String.valueOf(5100007));
                
            }
            
        }
        else
        {
            // Message source in priority order: the response's own message map, then a map derived
            // from its error code, then the generic text. For example, a response with code "7"
            // and no message map gets setErrMessageByErrCode("7").
            Map<String, String> errMessageMap = new HashMap<String, String>();
            
            if (null != ameRsp && ameRsp.getErrorMessage() != null)
            {
                errMessageMap = ameRsp.getErrorMessage();
            }
            else if (null != ameRsp && ameRsp.getErrorCode() != null)
            {
                errMessageMap = setErrMessageByErrCode(ameRsp.getErrorCode());
            }
            else
            {
                errMessageMap.put("zh_CN", "系统异常。");
                errMessageMap.put("en_US", "System error.");
                
            }
            LOGGER.debug("DeployInstanceProcessor: failed to invoke AME to create stack, enter exceptionHandling");
            exceptionHandling(errMessageMap, AppOpType.CREATE_APP);
        }
    }
    
    /**
     * Repairs the stack named by the task on behalf of the task's user; success means a non-null
     * response with result 0. Unlike the create path, failures here are reported with a null
     * message map.
     */
    private void handleRepairApp(){
        //构造DTO请求
        RepairApplicationRequest request = new RepairApplicationRequest(task.getStackID());
        request.setUserID(task.getUserID());
        RepairApplicationResponse response = null;
        
        LOGGER.debug("Enter handleRepairApp");
        //调用应用管理方法
        try
        {
            response = new RepairStackImpl().repairStackImpl(request);
        }
        catch (Exception e)
        {
            LOGGER.error("handleRepairApp error, appId:{}", task.getStackID());
            LOGGER.error("handleRepairApp error, call RepairStackImpl().repairStackImpl error.", e);
            // Reported before throwing, so the failure is handed to exceptionHandling even though
            // the caller receives 5100003.
            exceptionHandling(null, AppOpType.REPAIR_APP);
            throw new AMEException(String.valueOf(5100003));
            
        }
        
        if (null != response && response.getResult() == 0)
        {
            try
            {
                LOGGER.debug("DeployInstanceProcessor.handleRepairApp: invoke AME succeed, transfer status of task({}) to PROCESSING",
                    task.getTaskID());
                RecordAppLevelLog.recordAppLog(task.getStackID().toString(),task.getCreator(),AppOpType.REPAIR_APP);
            }
            catch (Exception e)
            {
                LOGGER.error(
                    "DeployInstanceProcessor.handleRepairApp:succeed to invoke AME to create stack, db exception, stackID("
                        + task.getStackID() + ") into task and instance table",
                    e);
                throw new AMEException(String.valueOf(5100007));
                
            }
        }
        else
        {
            LOGGER.debug("DeployInstanceProcessor: failed to invoke AME to create stack, enter exceptionHandling");
            // An unsuccessful result or a null response is reported but not rethrown.
            exceptionHandling(null, AppOpType.REPAIR_APP);
        }
    }
}
