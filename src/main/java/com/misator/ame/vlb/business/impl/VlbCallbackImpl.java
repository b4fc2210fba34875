/*
 * Handles task-center callbacks for binding and unbinding virtual load balancer member VMs. The
 * two query functions share callbackQuery, which finds the sub-task whose id is stored in the
 * request's app data and reports that sub-task's status. The two booker functions read the binding
 * list stored in the task's app data and record the outcome in the IP-binding table through the
 * shared accessor. A successful bind marks the records complete, a failed bind marks them failed,
 * and a successful unbind deletes them. An unbind failure that isUnbindSuccess accepts is treated
 * as success by both the query and the booker paths.
 */
package com.misator.ame.vlb.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorCodeConvert;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.types.ResourceStatus;
import com.misator.ame.deployment.itfc.stack.model.types.VlbOptType;
import com.misator.ame.taskcenter.service.TaskCenterHelper;
import com.misator.ame.vlb.business.impl.utils.VlbUtil;
import com.misator.ame.vlb.repository.IPBindInfoDBAccessor;
import com.misator.ame.vlb.repository.db.model.IPBindInfoBean;
import com.huawei.goku.driver.virtualres.business.elb.model.BindingVM;
import com.huawei.goku.taskcenter.common.FailInfo;
import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;
import com.huawei.goku.taskcenter.model.TaskCenterTaskInfo;
import com.huawei.goku.taskcenter.model.request.TCRegisterTaskRequest;
import com.huawei.goku.taskcenter.model.response.TCCallbackBookerFuncResponse;
import com.huawei.goku.taskcenter.model.response.TCCallbackQueryFuncResponse;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;

public class VlbCallbackImpl {
	private AppLogger LOGGER = AppLogger.getInstance(VlbCallbackImpl.class);

	/**
	 * One accessor per instance, shared by updateVlbStatus and deleteVlb for every batch write.
	 */
	private IPBindInfoDBAccessor bindDBProcessor = new IPBindInfoDBAccessor();

	/**
	 * bind virtual load balancer callback query function.
	 * 
	 * @param registerTaskRequest
	 *            registerTaskRequest
	 * @return return response data.
	 */
	public TCCallbackQueryFuncResponse bindVlbQueryFunc(TCRegisterTaskRequest registerTaskRequest) {
		LOGGER.debug("Enter bindVlbQueryFunc");
		return callbackQuery(registerTaskRequest, VlbOptType.BIND);
	}

	/**
	 * unbind virtual load balancer callback query function.
	 * 
	 * @param registerTaskRequest
	 *            registerTaskRequest
	 * @return return response data.
	 */
	public TCCallbackQueryFuncResponse unbindVlbQueryFunc(TCRegisterTaskRequest registerTaskRequest) {
		LOGGER.debug("Enter unbindVlbQueryFunc");
		return callbackQuery(registerTaskRequest, VlbOptType.UNBIND);
	}

	/**
	 * bind virtual load balancer callback execute function.
	 * 
	 * @param taskInfo
	 *            taskInfo
	 * @return return response data.
	 */
	@SuppressWarnings("unchecked")
	public TCCallbackBookerFuncResponse bindVlbBookerFunc(TaskCenterTaskInfo taskInfo) {
		LOGGER.debug("Enter bindVlbBookerFunc, taskInfo is : {}", taskInfo);
		TCCallbackBookerFuncResponse response = new TCCallbackBookerFuncResponse();
		if (null == taskInfo) {
			LOGGER.error("bindVlbBookerFunc input para taskInfo is null");
			response.setRetCode(5100004);
			return response;
		}
		TaskCenterTaskStatus status = taskInfo.getStatus();
		Map<String, Object> appTaskData = taskInfo.getAppTaskData();
		// The VMs under app data key "BindVms" become IPBindInfoBean records, with the three other
		// conversion arguments left null; these records are the rows that get updated.
		List<IPBindInfoBean> infoBeanList = VlbUtil.convertIpBindBean((List<BindingVM>) appTaskData.get("BindVms"), null, null, null);

		String errorCode = taskInfo.getErrorCode();
		// Converted before the switch, with 5103203 as the third argument, although only the
		// failure branch uses the result.
		int intErrorCode = ErrorCodeConvert.convertIRMCode("vlbOperate", errorCode, 5103203);
		// SUCCESS stores CREATE_COMPLETE with error code 0, while FAILED and COMPLETED both store
		// CREATE_FAILED with the converted code. Any other status leaves the records untouched and
		// answers retCode 0.
		switch (status) {
		case SUCCESS:
			return updateVlbStatus(infoBeanList, ResourceStatus.CREATE_COMPLETE.toString(), 0);
		case FAILED:
		case COMPLETED:
			return updateVlbStatus(infoBeanList, ResourceStatus.CREATE_FAILED.toString(), intErrorCode);
		default:
			response.setRetCode(0);
			LOGGER.debug("Leave bindVlbBookerFunc, response is : {}", response);
			return response;
		}
	}

	/**
	 * unbind virtual load balancer callback execute function.
	 * 
	 * @param taskInfo
	 *            taskInfo
	 * @return return response data.
	 */
	@SuppressWarnings("unchecked")
	public TCCallbackBookerFuncResponse unbindVlbBookerFunc(TaskCenterTaskInfo taskInfo) {
		LOGGER.debug("Enter unbindVlbBookerFunc, taskInfo is : {}", taskInfo);
		TCCallbackBookerFuncResponse response = new TCCallbackBookerFuncResponse();
		if (null == taskInfo) {
			LOGGER.error("unbindVlbBookerFunc input para taskInfo is null");
			response.setRetCode(5100004);
			return response;
		}
		TaskCenterTaskStatus status = taskInfo.getStatus();

		Map<String, Object> appTaskData = taskInfo.getAppTaskData();
		List<IPBindInfoBean> unbindVlbs = VlbUtil.convertIpBindBean((List<BindingVM>) appTaskData.get("BindVms"), null, null, null);

		String errorCode = taskInfo.getErrorCode();
		// The same conversion as the bind path, but with 5103204 as the third argument.
		int intErrorCode = ErrorCodeConvert.convertIRMCode("vlbOperate", errorCode, 5103204);

		// SUCCESS deletes the records. FAILED or COMPLETED also deletes them when isUnbindSuccess
		// accepts the converted code, and otherwise marks them DELETE_FAILED. Any other status
		// returns the response without setting a retCode here.
		switch (status) {
		case SUCCESS:
			return deleteVlb(unbindVlbs);
		case FAILED:
		case COMPLETED:
			if (VlbUtil.isUnbindSuccess(intErrorCode)) {
				return deleteVlb(unbindVlbs);
			} else {
				LOGGER.error("unbindVlbBookerFunc, unbind error, taskInfo:{}", taskInfo);
				return updateVlbStatus(unbindVlbs,  ResourceStatus.DELETE_FAILED.toString(), intErrorCode);
			}
		default:
			LOGGER.debug("Leave unbindVlbBookerFunc, response is : {}", response);
			return response;
		}
	}

	/**
	 * Writes one status and error code to every record in a single batch call. It answers retCode
	 * 0 on success, or null if the accessor throws.
	 */
	private TCCallbackBookerFuncResponse updateVlbStatus(List<IPBindInfoBean> list, String status, int errorCode) {
		TCCallbackBookerFuncResponse response = new TCCallbackBookerFuncResponse();
		try
		{
			bindDBProcessor.batchUpdateStatus(list, status, errorCode);
		}
		catch (Exception e)
		{
			LOGGER.error("updateVlbStatus error.", e);
			return null;
		}

		response.setRetCode(0);
		return response;
	}

	/**
	 * Removes the binding records in one batch. A StackException's own error code is passed back
	 * as the retCode, while any other exception yields null.
	 */
	private TCCallbackBookerFuncResponse deleteVlb(List<IPBindInfoBean> list) {
		TCCallbackBookerFuncResponse response = new TCCallbackBookerFuncResponse();
		try
		{
			bindDBProcessor.batchDelete(list);
		}
		catch (StackException e)
		{
			LOGGER.error("updateVlbStatus error.", e);
			response.setRetCode(e.getErrorCode());
			return response;
		}
		catch (Exception e)
		{
			LOGGER.error("updateVlbStatus error.", e);
			return null;
		}

		response.setRetCode(0);
		return response;
	}

	/**
	 * Shared by both query functions; the operation type only affects how a finished FAILED or
	 * COMPLETED sub-task is reported.
	 */
	private TCCallbackQueryFuncResponse callbackQuery(TCRegisterTaskRequest registerTaskRequest, VlbOptType type) {
		TCCallbackQueryFuncResponse response = new TCCallbackQueryFuncResponse();
		if (registerTaskRequest == null) {
			response.setStatus(TaskCenterTaskStatus.FAILED);
			response.setRetCode(5100001);
			return response;
		}
		LOGGER.debug("Enter callbackQuery, request:{}", registerTaskRequest);

		Map<String, Object> appData = registerTaskRequest.getAppData();
		// A missing or empty sub-task id fails the query with 5100003, before any task lookup is
		// made.
		String subTaskId = (String) appData.get("OperateVlbSubTaskId");

		if (StringUtils.isEmpty(subTaskId)) {
			response.setStatus(TaskCenterTaskStatus.FAILED);
			response.setRetCode(5100003);
			response.setFailInfo(new FailInfo(String.valueOf(5100003)));
			return response;
		}

		// A non-numeric id parses to -1. If the lookup returns no task, the query fails with the
		// same code as a missing id.
		TaskCenterTaskInfo info = TaskCenterHelper.getTaskInfo(StringHelper.parseLongFromString(subTaskId, -1L));
		if (info == null) {
			response.setStatus(TaskCenterTaskStatus.FAILED);
			response.setRetCode(5100003);
			response.setFailInfo(new FailInfo(String.valueOf(5100003)));
			return response;
		}

		TaskCenterTaskStatus status = info.getStatus();
		String errorCode = info.getErrorCode();
		// For UNBIND, a FAILED or COMPLETED sub-task is reported as SUCCESS when its error code is
		// "1000500" or isUnbindSuccess accepts it. For example, an unbind with code "1000500"
		// reports SUCCESS, while a bind with that code reports FAILED.
		if (status == TaskCenterTaskStatus.FAILED || status == TaskCenterTaskStatus.COMPLETED) {
			if (VlbOptType.UNBIND.equals(type) && ("1000500".equals(errorCode) || VlbUtil.isUnbindSuccess(errorCode))) {
				response.setStatus(TaskCenterTaskStatus.SUCCESS);
			} else {
				response.setStatus(status);
			}
		} else {
			response.setStatus(status);
		}
		// retCode is 0 and the FailInfo carries the raw sub-task error code whatever status is
		// reported.
		response.setRetCode(0);
		FailInfo failInfo = new FailInfo(errorCode);
		response.setFailInfo(failInfo);
		LOGGER.debug("Leave callbackQuery, response:{}", response);
		return response;
	}
}
