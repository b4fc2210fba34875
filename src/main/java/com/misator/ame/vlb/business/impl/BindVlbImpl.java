/*
 * Binds a batch of VMs to one listener of a virtual load balancer, then hands tracking of the
 * asynchronous bind to the task center. The LB is looked up by the first VM's LB id. The batch is
 * split into the part that fits the count from getAvaliableBindNum and the overflow, and the
 * overflow is written to the IP-bind table as CREATE_FAILED with code 5103206. The part that fits
 * goes to lbService.addVM2LB in one request, and the subtask id it returns is registered as a
 * task, together with a booker for the APP_BINDVLB event.
 */
package com.misator.ame.vlb.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorCodeConvert;
import com.misator.ame.deployment.itfc.stack.model.types.AmeEventType;
import com.misator.ame.deployment.itfc.stack.model.types.ResourceStatus;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.taskcenter.service.TaskCenterHelper;
import com.misator.ame.vlb.business.impl.utils.VlbUtil;
import com.misator.ame.vlb.repository.db.model.IPBindInfoBean;
import com.misator.extern.irm.rpool.elb.model.response.AddVM2LBResp;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.elb.model.BindingVM;
import com.huawei.goku.driver.virtualres.business.elb.model.LBInfo;
import com.huawei.goku.driver.virtualres.business.elb.model.ListenerInfo;
import com.huawei.goku.driver.virtualres.business.elb.model.request.AddVM2LBReq;
import com.huawei.goku.taskcenter.common.InnerModule;
import com.huawei.goku.taskcenter.common.TaskOperationException;
import com.huawei.goku.taskcenter.model.request.TCRegisterBookerRequest;
import com.huawei.goku.taskcenter.model.request.TCRegisterTaskRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;

/**
 * BindVlbImpl</p>
 * 
 */
public class BindVlbImpl extends VlbCommonImpl {
    private AppLogger LOGGER = AppLogger.getInstance(BindVlbImpl.class);
   
    /**
     * Used for the LBInfo lookup by LB id; each instance of this class creates its own.
     */
    private DescribeVlbImpl describeVlbService = new DescribeVlbImpl();
    
  
    /**
     * 绑定VLB
     * 超出可绑定数量的实例绑定失败，需要将实例和IP放入绑定失败表，提示错误信息
     * @param listenerId listenerId
     * @param bindVms bindVms
     * @return
     * @throws StackException
     */
    public int bindVlb(String listenerId, List<BindingVM> bindVms) throws StackException {
        // An empty listener id and an empty VM list are rejected with the same code and message,
        // so the message alone does not show which input was missing.
        if (StringUtils.isEmpty(listenerId) || bindVms == null || bindVms.isEmpty()) {
            LOGGER.error("bindVlb error, listenerId or bindVms is null or empty.");
            throw new StackException(5100001, "listenerId is null or empty");
        }
        
        LOGGER.debug("Enter bindVlb, listenerId:{},bindVms:{}", new Object[]{listenerId, bindVms});
        
        //获取lbinfo
        String lbId = bindVms.get(0).getLbID();
        // Only the first VM's LB id is read, so the whole batch is bound against that one LB.
        LBInfo lb = describeVlbService.getVlbById(lbId);
        if (lb == null) {
            LOGGER.error("bindVlb error, lbInfo is null.");
            throw new StackException(5103203, "bindVlb failed.");
        }
        String lbName = lb.getLbName();
        
        //获取实际应该绑定的实例和绑定失败的实例
        int avaliable = getAvaliableBindNum(lb);
        // The split follows list order: with 5 VMs and 3 available, the first 3 go to bindList and
        // the last 2 to failedList. When everything fits, bindList is the caller's own list and
        // failedList stays null.
        List<BindingVM> bindList = null;
        List<BindingVM> failedList = null;
        
        if (avaliable >= bindVms.size()) {
            bindList = bindVms;
        } else {
            // The subList views are copied into new lists so the two halves no longer depend on
            // bindVms.
            bindList = new ArrayList<BindingVM>(bindVms.subList(0, avaliable));
            failedList = new ArrayList<BindingVM>(bindVms.subList(avaliable, bindVms.size()));
        }
        
        //获取监听信息，RPC接口需要
        ListenerInfo info = new ListenerInfo();
        // The request carries a single listener holding only the VMs that fit.
        info.setBindingVM(bindList);
        info.setLbID(lbId);
        info.setId(listenerId);
        List<ListenerInfo> bindListenerList = new ArrayList<ListenerInfo>();
        bindListenerList.add(info);
        AddVM2LBReq request = new AddVM2LBReq();
        request.setLbID(lbId);
        request.setListeners(bindListenerList);
        
        // The listener is resolved before anything is sent or written, because its protocol is
        // needed for the failed-entry rows. An unknown listener id aborts the call with no
        // database change.
        ListenerInfo curListener = getCurListener(lb, listenerId);
        if (curListener == null) {
            LOGGER.error("bindVlb error, curListener is null.");
            throw new StackException(5103203, "bindVlb error, curListener is null.");
        }
        String protocol = curListener.getProtocol();
        
        AddVM2LBResp response = null;
        //构建绑定结果失败IP-VLB表数据
        List<IPBindInfoBean> ipBindFailedList = VlbUtil.convertIpBindBean(failedList, lbName, protocol,
                ResourceStatus.CREATE_FAILED.toString());
        try {
            // Overflow VMs are recorded before the empty check below. So with 0 available, every
            // VM ends up as CREATE_FAILED and the method returns 0 without calling the load
            // balancer.
            if(ipBindFailedList != null && !ipBindFailedList.isEmpty()){
                ipBindAccessor.batchUpdateStatus(ipBindFailedList, ResourceStatus.CREATE_FAILED.toString(), 5103206);
            }
            
            if(bindList == null || bindList.isEmpty()){
                LOGGER.error("bindVlb success! bindList is empty, no need to bind.");
                return 0;
            }
            response = lbService.addVM2LB(request);
        } catch (ResourceOperationException e) {
            LOGGER.error("bindVlb:call ILBService.addVM2LB error.", e);
            // The driver's error code is mapped in the vlbOperate context, with 5103203 passed as
            // the default.
            int errorCode = ErrorCodeConvert.convertIRMCode("vlbOperate", e.getCode(), 5103203);
            throw new StackException(errorCode, "call ILBService.addVM2LB error.");
        }

        if (response == null) {
            LOGGER.error("bindVlb:call ILBService.addVM2LB error, return response is null.");
            throw new StackException(5103203, "call ILBService.addVM2LB error, return response is null");
        }
        
        //获取任务Id
        long taskId = TaskCenterHelper.getTaskID("-1");
        // A returned -1 is treated as a failed task id allocation.
        if (taskId == -1L) {
            LOGGER.error("bindVlb:getTaskId error, return taskId is -1");
            throw new StackException(5103203, "getTaskId error, return taskId is -1.");
        }
        
        //任务注册，请求subTaskId
        String subTaskId = response.getTaskID();
        
        LOGGER.info("bindVlb:register task, taskId:{}, subTask:{}", new Object[]{Long.valueOf(taskId), subTaskId});
        
        TCRegisterTaskRequest registerTaskRequest = new TCRegisterTaskRequest(InnerModule.AME, taskId, 
                AmeEventType.APP_BINDVLB.getValue(), "AME.APP", null);
        // The task is flagged for callback query under the APP_BINDVLB event type.
        registerTaskRequest.setNeedCallbackQuery(true);
        
        
        // appData ties the load balancer's own subtask id to the VMs actually sent, so the
        // overflow VMs are not part of the task.
        Map<String, Object> appData = new HashMap<String, Object>();
        appData.put("OperateVlbSubTaskId", subTaskId);
        appData.put("BindVms", bindList);
        registerTaskRequest.setAppData(appData);
        
        //订阅
        TCRegisterBookerRequest registerBookerRequest = new TCRegisterBookerRequest(
                InnerModule.AME, AmeEventType.APP_BINDVLB.getValue());
        try {
            // The task is registered before the booker. A TaskOperationException code is mapped in
            // the queryTask context with default 5103102, and any other exception becomes 5103102
            // directly.
            RemoteInstFactory.getTaskCenterService().registerTask(registerTaskRequest);
            RemoteInstFactory.getTaskCenterService().registerBooker(registerBookerRequest);
        } catch (TaskOperationException e) {
            LOGGER.error("bindVlb:RegisterTask or registerBooker error", e);
            int errorCode = ErrorCodeConvert.convertIRMCode("queryTask", e.getCode(), 5103102);
            throw new StackException(errorCode, "bindVlb:RegisterTask or registerBooker error.");
        } catch (Exception e) {
            LOGGER.error("bindVlb:RegisterTask or registerBooker error", e);
            throw new StackException(5103102, "bindVlb:RegisterTask or registerBooker error.");
        }
        
        // Every path that returns gives 0, whether or not any VM was actually bound.
        return 0;
    }

   
}
