/*
 * Removes a set of VMs from one load-balancer listener through the load-balancer service, then
 * registers a task-center task and booker for the APP_UNBINDVLB event. The task carries the
 * subtask id that the service returns. Failures before registration come back as a nonzero error
 * code, while registration failures are thrown. A result of 0 means the request was registered, or
 * that the service's error code counts as already unbound. lbService and ipBindAccessor come from
 * VlbCommonImpl.
 */
package com.misator.ame.vlb.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorCodeConvert;
import com.misator.ame.deployment.itfc.stack.model.types.AmeEventType;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.taskcenter.service.TaskCenterHelper;
import com.misator.ame.vlb.business.impl.utils.VlbUtil;
import com.misator.extern.irm.rpool.elb.model.response.DeleteVMfromLBResp;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.elb.model.BindingVM;
import com.huawei.goku.driver.virtualres.business.elb.model.ListenerInfo;
import com.huawei.goku.driver.virtualres.business.elb.model.request.DeleteVMfromLBReq;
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

public class UnbindVlbImpl extends VlbCommonImpl {
	private AppLogger LOGGER = AppLogger.getInstance(UnbindVlbImpl.class);

	public int unbindVlb(String listenerId, List<BindingVM> unbindVms) throws StackException {
		if (StringUtils.isEmpty(listenerId) || unbindVms == null || unbindVms.isEmpty()) {
			LOGGER.error("unbindVlb error, listenerId or bindVms is null or empty.");
			throw new StackException(5100001, "listenerId is null or empty");
		}

		LOGGER.debug("Enter unbindVlb, listenerId:{},bindVms:{}", listenerId, unbindVms);

		// The balancer id comes from the first VM only and is used for the whole request, so every
		// VM is sent under that one id.
		String lbId = unbindVms.get(0).getLbID();

		ListenerInfo info = new ListenerInfo();
		info.setBindingVM(unbindVms);
		info.setLbID(lbId);
		info.setId(listenerId);
		List<ListenerInfo> bindListenerList = new ArrayList<ListenerInfo>();
		bindListenerList.add(info);

		DeleteVMfromLBReq request = new DeleteVMfromLBReq();
		request.setLbID(lbId);
		request.setListeners(bindListenerList);

		DeleteVMfromLBResp response = null;
		try {
			response = lbService.deleteVMfromLB(request);
		} catch (ResourceOperationException e) {
			LOGGER.error("unbindVlb:call ILBService.addVM2LB error.", e);
			String irmErrorCode = e.getCode();
			// Some service error codes mean the VMs are already unbound; the matching local bind
			// records are then deleted and the call reports success.
			if (VlbUtil.isUnbindSuccess(irmErrorCode)) {
				LOGGER.error("unbindVlb:deleteVMfromLB error, but errorCode is {}, so unbind success.", irmErrorCode);

				ipBindAccessor.batchDelete(VlbUtil.convertIpBindBean(unbindVms, null, null, null));
				return 0;
			}

			// Any other service code is mapped to a local code, defaulting to 5103203, and
			// returned rather than thrown.
			int errorCode = ErrorCodeConvert.convertIRMCode("vlbOperate", irmErrorCode,
					5103203);
			return errorCode;
		}

		if (response == null) {
			LOGGER.error("unbindVlb:call ILBService.addVM2LB error.");
			return 5103203;
		}

		long taskId = TaskCenterHelper.getTaskID("-1");
		// A task id of -1 returns 5103203 without registering anything, even though the service
		// call itself succeeded.
		if (taskId == -1) {
			LOGGER.error("unbindVlb:getTaskId error, return taskId is -1");
			return 5103203;
		}

		String subTaskId = response.getTaskID();
		TCRegisterTaskRequest registerTaskRequest = new TCRegisterTaskRequest(InnerModule.AME, taskId,
				AmeEventType.APP_UNBINDVLB.getValue(), "AME.APP", null);
		registerTaskRequest.setNeedCallbackQuery(true);
		Map<String, Object> appData = new HashMap<String, Object>();
		// The service's subtask id and the VM list go into the task's app data under
		// OperateVlbSubTaskId and BindVms, and the task is flagged for callback queries.
		appData.put("OperateVlbSubTaskId", subTaskId);
		appData.put("BindVms", unbindVms);
		registerTaskRequest.setAppData(appData);

		TCRegisterBookerRequest registerBookerRequest = new TCRegisterBookerRequest(InnerModule.AME,
				AmeEventType.APP_UNBINDVLB.getValue());

		try {
			RemoteInstFactory.getTaskCenterService().registerTask(registerTaskRequest);
			RemoteInstFactory.getTaskCenterService().registerBooker(registerBookerRequest);
		} catch (TaskOperationException e) {
			LOGGER.error("unbindVlb:RegisterTask or registerBooker error", e);
			// A task-center error code is mapped with default 5103102; any other exception gives
			// 5103102 directly.
			int errorCode = ErrorCodeConvert.convertIRMCode("queryTask", e.getCode(),
					5103102);
			throw new StackException(errorCode);
		} catch (Exception e) {
			LOGGER.error("unbindVlb:RegisterTask or registerBooker error", e);
			throw new StackException(5103102);
		}

		return 0;
	}

}
