/*
 * Runs one asynchronous task that moves a VM's load-balancer listener bindings. It records an app
 * log entry in the PROCESSING state, unbinds every listener the database holds for the VM, and
 * then binds the listeners listed in the request. Each phase hands its list to the VLB service's
 * thread pool and then polls the VM's listener statuses every 30 seconds, for up to 40 rounds. If
 * a phase fails, the app log is marked failed with an error code read back from the stored bind
 * records, the task center gets the poll code, and no later phase runs. Otherwise the task center
 * and the app log are both marked successful.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.deployment.itfc.stack.model.data.AppObjectInfo;
import com.misator.ame.deployment.itfc.stack.model.data.Detail;
import com.misator.ame.deployment.itfc.stack.model.data.FailReason;
import com.misator.ame.deployment.itfc.stack.model.request.RecordAppLogRequest;
import com.misator.ame.deployment.itfc.stack.model.request.UpdateAppLogRequest;
import com.misator.ame.deployment.itfc.stack.model.response.RecordAppLogResponse;
import com.misator.ame.deployment.itfc.stack.model.types.AppObjectType;
import com.misator.ame.deployment.itfc.stack.model.types.AppOpType;
import com.misator.ame.deployment.itfc.stack.model.types.OpStatus;
import com.misator.ame.deployment.itfc.stack.model.types.OpType;
import com.misator.ame.deployment.itfc.stack.model.types.ResourceStatus;
import com.misator.ame.deployment.itfc.stack.model.types.VlbOptType;
import com.misator.ame.deployment.itfc.stack.service.IApplicationService;
import com.misator.ame.taskcenter.service.TaskCenterHelper;
import com.misator.ame.vlb.business.impl.utils.VlbUtil;
import com.misator.ame.vlb.itfc.IVLBInnerService;
import com.misator.ame.vlb.model.IpBindVlbInfo;
import com.misator.ame.vlb.model.request.UpdateVmBindVlbReqest;
import com.misator.ame.vlb.repository.db.model.IPBindInfoBean;
import com.misator.ame.vlb.service.IVLBService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.business.util.thread.task.TaskImp;
import org.wcc.framework.log.AppLogger;

/**
 * Runs as a TaskImp sub-routine. The unbindVlbList field is written by routine() and read later by
 * isUnbindSuccess, so the failure check sees the same list that was queued.
 */
public class UpdateVmVlbExecutor extends TaskImp
{
    /**
     * Log the program message.
     */
    private AppLogger LOGGER = AppLogger.getInstance(UpdateVmVlbExecutor.class);
    
    /**
     * Load balancer service.
     */
    private IVLBService vlbProcessor = (IVLBService) ServiceProxyFactory.lookup(IVLBService.class);
    
    /**
     * The request info.
     */
    private UpdateVmBindVlbReqest request = null;
    
    /**
     * The listeners unbound by routine(), read from the database.
     */
    private List<IpBindVlbInfo> unbindVlbList = null;
    
    /**
     * Construct function.
     * @param request of update vm <-> vlb
     */
    public UpdateVmVlbExecutor(UpdateVmBindVlbReqest request)
    {
        // The request is stored as given. routine() reads it without a null check, so the caller
        // must pass a non-null request.
        this.request = request;
    }
    
    @Override
    protected void routine() throws InterruptedException
    {
        // get appLog
        String vmId = request.getVmId();
        // The app log is recorded before any work, so its index can be updated on both the failure
        // and success paths. If recording fails, the index is null and the later updates only log
        // and return.
        AppObjectInfo appObjectInfo = new AppObjectInfo(vmId, request.getVmVisibleId(), AppObjectType.VM);
        Detail detail = getAppLogDetail();
        // The request's user id is passed as both the user and the operator name.
        Long appLogIndex = recordVmVlbAppLog(request.getAppId(), detail, request.getUserID(), request.getUserID(), AppOpType.MODIFY_VM_APP,
            appObjectInfo);
        
        // Each map value is a list of bindings. All non-null lists are merged into one, so a null
        // map or all-null values give an empty list and the unbind phase is skipped.
        Map<String, List<IpBindVlbInfo>> delVlbListMap = vlbProcessor.getIPBindInfoFromDbByVmId(vmId);
        List<IpBindVlbInfo> delVlbList = new ArrayList<IpBindVlbInfo>();
        if(delVlbListMap != null)
        {
            for(Map.Entry<String, List<IpBindVlbInfo>> entry : delVlbListMap.entrySet())
            {
                if(entry != null && entry.getValue() != null)
                {
                    delVlbList.addAll(entry.getValue());
                }
            }
        }
        
        // Stored before queueing so isUnbindSuccess checks exactly these bindings.
        unbindVlbList = delVlbList;
        // unbind linstener from vm
        if (delVlbList != null && !delVlbList.isEmpty())
        {
            vlbProcessor.addVlbThreadPool(vmId, delVlbList, VlbOptType.UNBIND);
            // The poll returns 0 when the VM's listeners have settled, -1 on DELETE_FAILED, and 1
            // on timeout or interrupt.
            int errorCode = waitVmUnbindStatus(vmId);
            if (errorCode != 0)
            {
                LOGGER.error("UpdateVmVlbExecutor error, unbind vlb failed. vmId:{}, unbind:{}",
                    new Object[] {vmId, delVlbList});
                // The app log gets the error code of the first DELETE_FAILED record in the
                // database. This is 0 when no such record exists, for example after a timeout. The
                // task center is sent the poll code instead.
                int unbindFailCode = isUnbindSuccess(vmId);
                updateAppLogFailed(appLogIndex, unbindFailCode, request.getUserID());
                try
                {
                    TaskCenterHelper.notifyTaskUpdateStatus(request.getTaskId(), errorCode, "internal error");
                }
                catch (StackException e)
                {
                    LOGGER.error("StackException is e");
                }
                // Returning here means the request's bind list is never queued.
                return;
            }
        }
        
        // bind linstener to vm
        List<IpBindVlbInfo> bindVlbList = request.getBindVlbList();
        // A null or empty bind list goes straight to success. So a request with nothing to unbind
        // and nothing to bind still reports success.
        if (bindVlbList != null && !bindVlbList.isEmpty())
        {
            vlbProcessor.addVlbThreadPool(vmId, bindVlbList, VlbOptType.BIND);
            // Same codes as the unbind poll, with CREATE_FAILED giving -1.
            int errorCode = waitVmBindStatus(vmId);
            if (errorCode != 0)
            {
                LOGGER.error("UpdateVmVlbExecutor error, bind vlb failed. vmId:{}, unbind:{}",
                    new Object[] {vmId, bindVlbList});
                int bindFailCode = isBindSuccess(vmId);
                updateAppLogFailed(appLogIndex, bindFailCode, request.getUserID());
                try
                {
                    TaskCenterHelper.notifyTaskUpdateStatus(request.getTaskId(), errorCode, "internal error");
                }
                catch (StackException e)
                {
                    LOGGER.error("StackException is e");
                }
                return;
            }
        }
        
        try
        {
            // Code 0 with no message reports success to the task center, and it is sent before the
            // app log update. A failed notification is only logged and does not stop the app log
            // update.
            TaskCenterHelper.notifyTaskUpdateStatus(request.getTaskId(), 0, null);
        }
        catch (StackException e)
        {
            LOGGER.error("StackException is e");
        }
        updateAppLogSuccess(appLogIndex, request.getUserID());
        LOGGER.debug("Leave updateVmBindVlb.");
    }
    
    /**
     * Check if listener bind success.
     * @param vmId of vm
     * @return fail code
     */
    private int isBindSuccess(String vmId)
    {
        // Checks the stored records rather than live statuses. The request's bind list is
        // converted to database beans for this VM, the matching rows are fetched in one batch, and
        // the error code of the first CREATE_FAILED row is returned. Returns 0 when there is
        // nothing to check or no failed row, and -1 when the inner service cannot be created.
        List<IpBindVlbInfo> bindList = request.getBindVlbList();
        if(bindList == null || bindList.isEmpty())
        {
            return 0;
        }

        IVLBInnerService vlbInnerService = null;
        try
        {
            vlbInnerService = InternalServiceFactory.newService(IVLBInnerService.class);
        }
        catch (StackException e)
        {
            LOGGER.error("isBindSuccess error, InternalServiceFactory.newService(IVLBInnerService.class) error.", e);
            return -1;
        }
        List<IPBindInfoBean> bindBean = vlbInnerService.convertIpBindToDbbean(vmId, bindList, null);
        List<IPBindInfoBean> bindIpBeanInfo = vlbInnerService.batchSelectIpBindInfo(bindBean);
        
        // For example, rows CREATE_IN_PROGRESS and then CREATE_FAILED with error code 7 yield 7.
        IPBindInfoBean failBean = haveStatus(bindIpBeanInfo, ResourceStatus.CREATE_FAILED.toString());
        if(failBean != null)
        {
            return failBean.getErrorCode();
        }
        return 0;
    }
    
    /**
     * Check if listener unbind success.
     * @param vmId of vm
     * @return fail code
     */
    private int isUnbindSuccess(String vmId)
    {
        // Reads the database list that routine() actually unbinds.
        List<IpBindVlbInfo> unbindList = unbindVlbList;
        // Same check as isBindSuccess but for DELETE_FAILED rows. A null list means routine() has
        // not reached the unbind phase.
        if(unbindList == null || unbindList.isEmpty())
        {
            return 0;
        }

        IVLBInnerService vlbInnerService = null;
        try
        {
            vlbInnerService = InternalServiceFactory.newService(IVLBInnerService.class);
        }
        catch (StackException e)
        {
            LOGGER.error("isUnbindSuccess error," +
                "InternalServiceFactory.newService(IVLBInnerService.class) error." , e);
            return -1;
        }
        List<IPBindInfoBean> bindBean = vlbInnerService.convertIpBindToDbbean(vmId, unbindList, null);
        List<IPBindInfoBean> bindIpBeanInfo = vlbInnerService.batchSelectIpBindInfo(bindBean);
        
        IPBindInfoBean failBean = haveStatus(bindIpBeanInfo, ResourceStatus.DELETE_FAILED.toString());
        if(failBean != null)
        {
            return failBean.getErrorCode();
        }
        return 0;
    }
    
    /**
     * Find the first bind info with the given status.
     * @param list of bind info
     * @param status of checking
     * @return the first bind info with checking status, or null
     */
    private IPBindInfoBean haveStatus(List<IPBindInfoBean> list, String status)
    {
        // The given status is compared to each bean's status with equals, so a bean whose status
        // is null never matches. An empty list or empty status yields null, which callers read as
        // no failure.
        if(list == null || list.isEmpty())
        {
            return null;
        }
        
        if(StringUtils.isEmpty(status))
        {
            return null;
        }
        
        for(IPBindInfoBean bean : list)
        {
            if(status.equals(bean.getStatus()))
            {
                return bean;
            }
        }
        return null;
    }
    
    /**
     * Wait vm bond listener finished.
     * @param vmId of bind
     * @return bind status
     */
    private int waitVmBindStatus(String vmId)
    {
        // Polls the statuses of all listeners on the VM, not only the ones just queued. Each round
        // sleeps first, so the first check comes 30 s after queueing and the longest wait is 40 ×
        // 30 s = 20 minutes. Sequence [CREATE_IN_PROGRESS] then [CREATE_FAILED] returns -1 in
        // round two, and an empty list counts as bound.
        LOGGER.debug("Enter waitVmBindStatus, vmId:{}", vmId);
        List<String> vmIds = new ArrayList<String>();
        vmIds.add(vmId);
        
        for(int i = 0; i < 40; i++)
        {
            boolean isBindSuccess = true;
            // This flag is set again by threadSleep when a sleep is interrupted. After the
            // interrupted round finishes, polling stops here with the timeout code 1.
            if (Thread.currentThread().isInterrupted())
            {
                return 1;
            }
            
            // thread sleep
            threadSleep();
            
            List<String> status = vlbProcessor.getListenerStatusByVmIds(vmIds);
            if (status.contains(ResourceStatus.CREATE_IN_PROGRESS.toString()))
            {
                isBindSuccess = false;
            }

            // This check runs even when an in-progress status was seen, so one failed listener
            // ends the wait at once.
            if (status.contains(ResourceStatus.CREATE_FAILED.toString()))
            {
                LOGGER.error("Leave waitVmBindStatus, bind failed, vmId:{}", vmId);
                return -1;
            }
            
            if(isBindSuccess)
            {
                LOGGER.debug("waitVmBindStatus success. vmId:{}", vmId);
                return 0;
            }
            LOGGER.debug("waitVmBindStatus continue, times({})", i);
            
        }
        return 1;
    }
    
    /**
     * Wait vm unbind listener finished.
     * @param vmId of unbind
     * @return unbind status
     */
    private int waitVmUnbindStatus(String vmId)
    {
        // Same polling scheme as waitVmBindStatus, but for delete statuses. A null or empty status
        // list means no listeners remain on the VM and counts as unbound at once. Otherwise a
        // round succeeds when no DELETE_IN_PROGRESS entry is present.
        LOGGER.debug("Enter waitVmUnbindStatus, vmId:{}", vmId);
        List<String> vmIds = new ArrayList<String>();
        vmIds.add(vmId);
        
        
        for(int i = 0; i < 40; i++)
        {
            boolean isUnbindSuccess = true;
            if (Thread.currentThread().isInterrupted())
            {
                return 1;
            }
            
            // thread sleep
            threadSleep();
            
            List<String> status = vlbProcessor.getListenerStatusByVmIds(vmIds);
            
            if(status == null || status.isEmpty())
            {
                LOGGER.debug("Leave waitVmUnbindStatus, unbing success, vmId:{}", vmId);
                return 0;
            }
            
            if (status.contains(ResourceStatus.DELETE_IN_PROGRESS.toString()))
            {
                isUnbindSuccess = false;
            }

            // Any DELETE_FAILED entry returns -1 at once, even if other listeners are still being
            // deleted.
            if (status.contains(ResourceStatus.DELETE_FAILED.toString()))
            {
                LOGGER.error("Leave waitVmUnbindStatus, unbind failed, vmId:{}", vmId);
                return -1;
            }
            
            if(isUnbindSuccess)
            {
                LOGGER.debug("waitVmUnbindStatus success. vmId:{}", vmId);
                return 0;
            }
            LOGGER.debug("waitVmUnbindStatus continue, times({})", i);
        }
        LOGGER.error("Leave waitVmUnbindStatus, wait overtime.");
        return 1;
    }
    
    /**
     * Wait for a period of time.
     */
    private void threadSleep()
    {
        try
        {
            // An interrupt cuts the current 30 s wait short. The interrupt flag is kept, so the
            // wait loops stop polling.
            Thread.sleep(30 * 1000L);
        }
        catch (InterruptedException e)
        {
            // The rest of the current poll round still runs after this warning. Only the check at
            // the start of the next round returns.
            LOGGER.warn("Thread sleep error, skipped");
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * Get app log detail.
     * 
     * @return app log detail
     */
    private Detail getAppLogDetail()
    {
        // Builds matching Chinese and English texts from the VM visible id and the listener
        // display names. Only the first entry of each list is named, and a null or empty list
        // leaves its label with nothing after it.
        Detail detail = new Detail();
        // generate AppLogDetail
        String vmVisibleId = request.getVmVisibleId();
        
        StringBuilder cnBuilder = new StringBuilder();
        StringBuilder enBuilder = new StringBuilder();
        
        // create the first word
        cnBuilder.append("修改虚拟机: ").append(vmVisibleId).append(", 绑定LB: ");
        enBuilder.append("Modify VM: ").append(vmVisibleId).append(", bind LB: ");
        
        // add bind name
        List<IpBindVlbInfo> bindInfo = request.getBindVlbList();
        if(bindInfo != null && !bindInfo.isEmpty())
        {
            String lbDisplayName = VlbUtil.getLbDisplayName(bindInfo.get(0).getVlbListenerList());
            cnBuilder.append(lbDisplayName);
            enBuilder.append(lbDisplayName);
        }
        
        // add unbind name
        cnBuilder.append(", 解绑LB: ");
        enBuilder.append(", unbind LB: ");
        // The unbind name comes from the request's delete list, not from the database list that
        // routine() unbinds.
        bindInfo = request.getDelVlbList();
        if(bindInfo != null && !bindInfo.isEmpty())
        {
            String lbDisplayName = VlbUtil.getLbDisplayName(bindInfo.get(0).getVlbListenerList());
            cnBuilder.append(lbDisplayName);
            enBuilder.append(lbDisplayName);
        }
        detail.setDetailCN(cnBuilder.toString());
        detail.setDetailEN(enBuilder.toString());
        return detail;
    }
    
    /**
     * @Title: recordVmVlbAppLog
     * @Description: Record app log.
     * @param appID app index
     * @param detail app log detail
     * @param userId install user id
     * @param operatorName operator name
     * @param opType operation type
     * @param appObjectInfo app object information
     * @return app log index
     */
    private Long recordVmVlbAppLog(String appID, Detail detail, String userId, String operatorName, OpType opType,
        AppObjectInfo appObjectInfo)
    {
        // Records one entry in PROCESSING state for a single app object. Any exception from the
        // service lookup or the call is logged and becomes a null return, so routine() carries on
        // with a null index.
        RecordAppLogRequest recordAppLogRequest =
            new RecordAppLogRequest(appID, operatorName, opType, OpStatus.PROCESSING);
        List<AppObjectInfo> appObjects = new LinkedList<AppObjectInfo>();
        appObjects.add(appObjectInfo);
        recordAppLogRequest.setAppObjects(appObjects);
        recordAppLogRequest.setUserID(userId);
        recordAppLogRequest.setDetail(detail);
        RecordAppLogResponse recordAppLogResponse = null;
        try
        {
            IApplicationService service = ServiceProxyFactory.lookup(IApplicationService.class);
            recordAppLogResponse = service.recordAppLog(recordAppLogRequest);
        }
        catch (Exception e)
        {
            LOGGER.error("recordVmVlbAppLog: appID={}, detail={}, userId={}, operatorName={}, opType={}, appObjectInfo={}",
                new Object[] {appID, detail, userId, operatorName, opType, appObjectInfo});
            LOGGER.error("recordScalingAppLog: record app log error", e);
        }

        if (recordAppLogResponse == null)
        {
            LOGGER.error("recordVmVlbAppLog: record app log error ,rsp is null");
            return null;
        }
        return recordAppLogResponse.getAppLogIndex();
    }
    
    /**
     * @Title: updateAppLogFailed
     * @Description: Update the app log to failed.
     * @param appLogIndex app log index
     * @param errorCode error code
     * @param userId install user id
     */
    private void updateAppLogFailed(Long appLogIndex, int errorCode, String userId)
    {        
        LOGGER.debug("updateAppLogFailed: appLogIndex={}, errorCode={}, userId={}",
            new Object[] {appLogIndex, errorCode, userId});
        
        // A null, zero or negative index means no log entry was recorded, so nothing is updated.
        if (appLogIndex == null || appLogIndex <= 0)
        {
            LOGGER.error("updateAppLogFailed: appLogIndex invalid, just return");
            return;
        }
        
        try
        {
            // The failure texts are read from the message map by the zh_CN and en_US keys. Any
            // exception, including one from this lookup, is only logged.
            Map<String, String> errorMsg = ErrorMsgHelper.getErrorMsg(errorCode);
            
            UpdateAppLogRequest updateAppLogRequest = new UpdateAppLogRequest(appLogIndex, OpStatus.FAILED);
            updateAppLogRequest.setFailReason(new FailReason(errorMsg.get("zh_CN"), errorMsg.get("en_US")));
            updateAppLogRequest.setUserID(userId);
            IApplicationService service = ServiceProxyFactory.lookup(IApplicationService.class);
            service.updateAppLog(updateAppLogRequest);
        }
        catch (Exception e)
        {
            LOGGER.error("recordPolicyAppLog: record app log error", e);
        }
    }
    
    /**
     * @Title: updateAppLogSuccess
     * @Description: Update app log to success.
     * @param appLogIndex app log index
     * @param userId install user id
     */
    private void updateAppLogSuccess(Long appLogIndex, String userId)
    {

        // Same index guard as updateAppLogFailed. A missing index leaves the entry untouched in
        // PROCESSING.
        if (appLogIndex == null || appLogIndex <= 0)
        {
            LOGGER.error("updateAppLogSuccess: appLogIndex null or invalid, just return");
            return;
        }
        
        try
        {
            UpdateAppLogRequest updateAppLogRequest = new UpdateAppLogRequest(appLogIndex, OpStatus.SUCCESS);
            updateAppLogRequest.setUserID(userId);
            IApplicationService service = ServiceProxyFactory.lookup(IApplicationService.class);
            service.updateAppLog(updateAppLogRequest);
        }
        catch (Exception e)
        {
            LOGGER.error("updateAppLogSuccess: record app log error", e);
        }
    }
}
