/*
 * Polls the status of the stack named by a task and closes the task once the stack reaches a final
 * state. run() marks the task, then asks AMEImpl for the stack's current status through
 * getInstanceStatus. switchInstanceStatus finishes the task on RUNNING, DELETED or a failure
 * state, leaves it alone while creation is in progress, and otherwise falls back to a timeout
 * check against the task's modify time. getInstanceStatus stores the returned InstanceInfo in a
 * field that the failure branch reads, so it must run before switchInstanceStatus. For a deleted
 * stack, the IRM VM service is also asked to remove the application.
 */
package com.misator.ame.application.business.impl.task;

import com.misator.ame.application.business.constants.IRMMethod;
import com.misator.ame.application.business.constants.TaskStatus;
import com.misator.ame.application.business.impl.AMEImpl;
import com.misator.ame.application.business.impl.applog.RecordAppLevelLog;
import com.misator.ame.application.business.model.RemoveAppRequestAdapter;
import com.misator.ame.application.repository.db.model.TaskBean;
import com.misator.ame.common.business.impl.ConfigImpl;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.deployment.itfc.common.TaskType;
import com.misator.ame.deployment.itfc.stack.model.data.InstanceInfo;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.types.AppOpType;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.extern.irm.rpool.vm.model.request.RemoveAppRequest;
import com.misator.extern.irm.rpool.vm.service.VMService;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.vt.model.common.IrmResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.annotation.Transactional;
import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;

public class SuperviseInstanceProcessor extends TaskProcessor
{
    private final AppLogger LOGGER = AppLogger.getInstance(SuperviseInstanceProcessor.class);
    
    /**
     * Holds the InstanceInfo from the last getInstanceStatus call. It stays null when the status
     * was inferred from an empty response, so the failure branch then skips the reason log.
     */
    private InstanceInfo instanceInfo = null;
    
    public SuperviseInstanceProcessor(TaskBean task)
    {
        super(task);
    }
    
    @Override
    @Transactional
    public void run()
    {
        LOGGER.debug("SuperviseInstanceProcessor.process: process {}", task.toString());
        StackStatus instanceStatus = null;
        
        try
        {
            // check if there is no instanceNum, there is no need to go on polling
            if (StringUtils.isEmpty(task.getStackID()))
            {
                // A task without a stack ID goes back to PENDING instead of being polled, and
                // nothing else runs in this cycle.
                transferTaskStaus(TaskStatus.PENDING);
                LOGGER.debug("SuperviseInstanceProcessor.process: getInstanceNum is null, change to pending");
                return;
            }
            LOGGER.debug("SuperviseInstanceProcessor.process: getInstanceNum is {}",
                task.getStackID());
            transferTaskStaus(TaskStatus.PROCESSING);
        }
        catch (Exception e)
        {
            LOGGER.error("database exception, fail to update task status", e);
            throw new AMEException(String.valueOf(5100007));
        }
        
        try
        {
            // A failed status query is only logged and the method returns without throwing, so no
            // timeout check happens in that cycle.
            instanceStatus = getInstanceStatus();
        }
        catch (Exception e)
        {
            LOGGER.error("SuperviseInstanceProcessor.process: can not get stack("
                + task.getStackID() + ") status", e);
            return;
        }
        LOGGER.debug("SuperviseInstanceProcessor.process: instanceStatus {}", instanceStatus);
        if (null != instanceStatus)
        {
            switchInstanceStatus(instanceStatus);
        }
        else
        {
            LOGGER.info("SuperviseInstanceProcessor.process: failed to invoke AME to get status of stack({})",
                task.getStackID());
            // A null status means the query gave no usable answer, so the only possible progress
            // is timing the task out.
            checkTimeOut();
        }
    }
    
    /**
     * Maps the polled status to an action. RUNNING marks the create log as complete and removes
     * the task. Failure states record the stack's status reason when InstanceInfo is available and
     * remove the task. CREATE_IN_PROGRESS does nothing, so such a task never reaches the timeout
     * check from here. Any other status goes to checkTimeOut.
     */
    @Transactional
    private void switchInstanceStatus(StackStatus instanceStatus)
    {
        switch (instanceStatus)
        {
            case RUNNING:
                try
                {
                    LOGGER.debug("SuperviseInstanceProcessor.switch:stack({}) is running,task is completed",
                        task.getStackID());
                    RecordAppLevelLog.updateAppLog(task.getStackID(),AppOpType.CREATE_APP);
                    destroyTask();
                }
                catch (Exception e)
                {
                    LOGGER.error(
                        "SuperviseInstanceProcessor.switch: stack("
                            + task.getStackID()
                            + ") is running,database exception, this task can not be deleted", e);
                    
                    throw new AMEException(String.valueOf(5100007));
                }
                break;
            
            case CREATE_IN_PROGRESS:
                break;
            
            case DELETED:
                instanceDeleted();
                break;
            
            case CREATE_FAILED:
            case DELETE_FAILED:
            case REPAIR_FAILED:
            case EXCEPTION:
                try
                {
                    LOGGER.debug("SuperviseInstanceProcessor.switch: stack({}) failed, this task is failed",
                        task.getStackID());
                    if (null != instanceInfo)
                    {
                        RecordAppLevelLog.updateExceptionAppLog(task.getStackID(),instanceInfo.getStackStatusReason());
                    }
                    
                    destroyTask();
                }
                catch (Exception e)
                {
                    LOGGER.error(
                        "SuperviseInstanceProcessor.switch: stack("
                            + task.getStackID()
                            + ") failed, database exception, this task can not be deleted", e);
                    
                    throw new AMEException(String.valueOf(5100007));
                }
                break;
            
            default:
                checkTimeOut();
                break;
        }
    }
    
    /**
     * Cleans up local records first and the IRM application second, so the IRM call is made only
     * after the database steps have succeeded. The stack's operation log is updated, then deleted
     * by app ID, before the task is removed.
     */
    @Transactional
    private void instanceDeleted()
    {
        try
        {
             deleteInstance();
            LOGGER.debug("SuperviseInstanceProcessor.instanceDeleted:stack({}) is deleted,task is completed",
                task.getStackID());
            RecordAppLevelLog.updateAppLog(task.getStackID(),AppOpType.DELETE_APP);
            RecordAppLevelLog.deleteAppLogByAppID(task.getStackID());
            destroyTask();
        }
        catch (Exception e)
        {
            LOGGER.error(
                "SuperviseInstanceProcessor.instanceDeleted: stack("
                    + task.getStackID()
                    + ") is deleted,database exception, this task can not be deleted", e);
            
            throw new AMEException(String.valueOf(5100007));
        }
        try
        {
            // The boolean result is not used, because failures arrive as exceptions. An
            // AMEException from removeApp is rethrown as is, keeping its IRM-derived code, while
            // anything else becomes 5100003.
            removeApp(new RemoveAppRequestAdapter(task.getStackID()));
        }
        catch (AMEException e)
        {
            LOGGER.error(
                "SuperviseInstanceProcessor.instanceDeleted: stack("
                    + task.getStackID()
                    + ") is deleted,send message to IRM SSPException", e);
            throw e;
            
        }
        catch (Exception e)
        {
            LOGGER.error(
                "SuperviseInstanceProcessor.instanceDeleted: stack("
                    + task.getStackID()
                    + ") is deleted,send message to IRM exception", e);
            
            throw new AMEException(String.valueOf(5100003));
        }
        
    }
    
    // check whether task time out, if is time out ,will delete the task
    @Transactional
    private void checkTimeOut()
    {
        
        // SUBSCRIBE tasks time out as CREATE_FAILED; every other task type times out as
        // DELETE_FAILED.
        if (TaskType.SUBSCRIBE == task.getTaskType())
        {
            LOGGER.debug("SuperviseInstanceProcessor.checkTimeOut: stack({}) is SUBSCRIBE",
                task.getStackID());
            ifTimeOut(StackStatus.CREATE_FAILED);
        }
        else
        {
            LOGGER.debug("SuperviseInstanceProcessor.checkTimeOut: stack({}) is UNSUBSCRIBE",
                task.getStackID());
            ifTimeOut(StackStatus.DELETE_FAILED);
        }
    }
    
    @Transactional
    private void ifTimeOut(StackStatus status)
    {
        
        // Elapsed time since the task was last modified, in the unit DateTimeHelper.getLongByUtc
        // returns, which ConfigImpl.getTaskTimeOut must share. Example: with a timeout of 600000
        // and a task modified 700000 earlier, diff is 700000 and the task times out; a diff
        // exactly equal to the timeout does not.
        long diff = DateTimeHelper.getLongByUtc(DateTimeHelper.getCurrentUTCTime())
            - DateTimeHelper.getLongByUtc(task.getModifyTime());
        if (ConfigImpl.getTaskTimeOut() < diff)
        {
            Map<String, String> errMessageMap = new HashMap<String, String>();
            errMessageMap.put("zh_CN", "请求超时，请稍后重试。");
            errMessageMap.put("en_US", "Request timeout. Please retry it later.");
            try
            {
                LOGGER.debug("SuperviseInstanceProcessor.ifTimeOut: stack({})time out , this task is deleted",
                    task.getStackID());
                // The instance is marked with the given failed status and a bilingual timeout
                // message, the same message goes to the exception log, and the task is removed.
                // Any failure in these steps becomes 5100007.
                updateInstance(null, status, null, errMessageMap, false);
                RecordAppLevelLog.updateExceptionAppLog(task.getStackID(),errMessageMap);
                destroyTask();
            }
            catch (Exception e)
            {
                LOGGER.error(
                    "SuperviseInstanceProcessor.ifTimeOut: stack("
                        + task.getStackID()
                        + ") failed, database exception, this task can not be deleted", e);
                
                throw new AMEException(String.valueOf(5100007));
            }
        }
    }
    
    /**
     * Queries a single stack. A non-empty response yields the status of the entry keyed by the
     * stack ID, or null if that key is absent. An empty response means the stack is no longer
     * listed: CREATE_FAILED for a SUBSCRIBE task and DELETED otherwise. A null response returns
     * null.
     */
    @Transactional
    private StackStatus getInstanceStatus()
    {
        DescribeServiceInstanceRequest dRequest = new DescribeServiceInstanceRequest(
            task.getLoginUserID());
        dRequest.setUserRole(task.getRoleID());
        dRequest.setUserType(task.getUserType());
        ArrayList<String> stackIDs = new ArrayList<String>();
        stackIDs.add(task.getStackID());
        dRequest.setInstanceNumList(stackIDs);
        
        Map<String, Object> rsp = new AMEImpl().describeServiceInstance(dRequest);
        if (null != rsp && !rsp.isEmpty())
        {
            if (rsp.containsKey(task.getStackID()))
            {
                instanceInfo = (InstanceInfo)rsp.get(task.getStackID());
                LOGGER.debug("SuperviseInstanceProcessor.getInstanceStatus: getInstanceStatus from ame ");
                return ((InstanceInfo)rsp.get(task.getStackID())).getInstanceStatus();
            }
            
        }
        else if (null != rsp && null != task.getStackID() && !task.getStackID().isEmpty())
        {
            if (TaskType.SUBSCRIBE == task.getTaskType())
            {
                LOGGER.debug("SuperviseInstanceProcessor.getInstanceStatus: CREATE_FAILED");
                return StackStatus.CREATE_FAILED;
            }
            
            LOGGER.debug("SuperviseInstanceProcessor.getInstanceStatus: DELETED");
            return StackStatus.DELETED;
        }
        return null;
    }
    
    /**
     * Returns false only when the adapter is null; otherwise it either returns true or throws
     * AMEException.
     */
    private boolean removeApp(RemoveAppRequestAdapter removeAppRequest)
    {
        if (removeAppRequest == null)
        {
            LOGGER.info("IRMImpl.removeApp: removeAppRequest is null.");
            return false;
        }
        
        RemoveAppRequest addAppRequest = new RemoveAppRequest();
        addAppRequest.setVappId(removeAppRequest.getVppID());
        
        IrmResponse irmResponse = null;
        VMService vmService = null;
        try
        {
            vmService = (VMService)ServiceProxyFactory.lookup(VMService.class);
            LOGGER.info("IRMImpl.removeApp: start");
            irmResponse = vmService.removeApp(addAppRequest);
            LOGGER.info("IRMImpl.removeApp: end");
        }
        catch (ResourceOperationException e)
        {
            LOGGER.error("IRMImpl.removeApp: ResourceOperationException occurs when invoking IRM. {}",
                e);
            // The IRM code survives only if it is configured for REMOVEAPP. changeIrmExceptionCode
            // then replaces its first byte with "4", or yields "4800000" when the filter returned
            // null. Example: a listed code "1234567" becomes "4234567", and an unlisted one
            // becomes "4800000".
            String code = irmErrorCodeFilter(IRMMethod.REMOVEAPP, e.getCode());
            throw new AMEException(ExternalExceptionCode.changeIrmExceptionCode(code));
        }
        catch (Exception e)
        {
            LOGGER.error("IRMImpl.removeApp: exception occurs when invoking IRM. {}", e);
            throw new AMEException(String.valueOf(5100003));
        }
        
        // A call that returns no response is treated like a failed call.
        if (null == irmResponse)
        {
            LOGGER.error("Register Stack Info Failed!, irmResponse is null.");
            throw new AMEException(String.valueOf(5100003));
        }
        
        return true;
    }

    /**
     * Returns the code unchanged only when it appears in the configured list for the given method;
     * a missing or empty list, or an unlisted code, gives null.
     */
    private String irmErrorCodeFilter(IRMMethod irmMethod, String code) 
    {
        List<String> items = ConfigImpl.getIrmErrorCodeFilter().get(irmMethod);
        if (items == null || items.isEmpty()) 
        {
            return null;
        }
        if (items.contains(code)) 
        {
            return code;
        }
        return null;
    }
}
