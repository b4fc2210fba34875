/*
 * Registers an application asynchronous task with the task center and returns the ID it is tracked
 * under. One eagerly built instance is shared through getInstance. registAppTask first checks the
 * stack ID, then gets a fresh ID from TaskCenterHelper, then submits a request carrying the stack
 * and user IDs. Each failure surfaces as an AMEException with a numeric code.
 */
package com.misator.ame.application.business.impl.task;

import com.misator.ame.common.exception.AMEException;
import com.misator.ame.deployment.itfc.stack.model.types.AmeEventType;
import com.misator.ame.taskcenter.service.TaskCenterHelper;
import com.huawei.goku.taskcenter.common.InnerModule;
import com.huawei.goku.taskcenter.common.TaskOperationException;
import com.huawei.goku.taskcenter.model.request.TCRegisterTaskRequest;
import com.huawei.goku.taskcenter.service.ITaskCenterService;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;

/**
 * 注册异步任务
 *
 */
public final class AppRegisterImpl{
	AppLogger LOGGER = AppLogger.getInstance(AppTaskCallbackImpl.class);

	private static AppRegisterImpl appRegisterImpl = new AppRegisterImpl();

	private AppRegisterImpl(){

	}

	public static AppRegisterImpl getInstance(){
		return appRegisterImpl;
	}

	/**
	 * 任务注册
	 * @param userID 用户Id
	 * @param instanceName 应用实例名
	 * @param stackID 实例StackId 或 定时任务Id
	 * @param eventType appTask 的事件类型请见{@link AmeEventType}
	 * @return 任务Id taskCenterId
	 */
    public Long registAppTask(String userID, String stackID, String instanceName, AmeEventType eventType){
		// StringUtils.isEmpty rejects both null and "", so either fails with code 5100001 before
		// any task-center call.
		if (StringUtils.isEmpty(stackID)) {
			LOGGER.error("registCreateAppTask error, input para is invalid");
			throw new AMEException(String.valueOf(5100001));
		}

		LOGGER.debug("registCreateAppTask start, userID = {}, instanceName = {}, stackID = {}, eventType = {}", userID, instanceName, stackID, eventType);

		long taskID = TaskCenterHelper.getTaskID(userID);
		// A value of -1 marks a failed lookup, and checking it here stops registration under an
		// invalid ID.
		if (taskID == -1){
			LOGGER.error("registCreateAppTask getTaskID from task center error");
			throw new AMEException(String.valueOf(5100003));
		}

		// 注册异步任务
		try {
			ITaskCenterService taskCenterService = ServiceProxyFactory.lookup(ITaskCenterService.class);
			// A null eventType fails at getValue inside this try block, so it is reported as code
			// 5100003 rather than as a bare NullPointerException.
			TCRegisterTaskRequest registerTaskRequest = new TCRegisterTaskRequest(InnerModule.AME,
					taskID, eventType.getValue(), "AME.APP" , instanceName);

			Map<String, Object> appData = new HashMap<String,Object>();
			appData.put("stackId", stackID);
			appData.put("userId", userID);
			registerTaskRequest.setAppData(appData);
			// 刷新负载均衡的任务不需要回调查询
			if (AmeEventType.REFRESH_APP_VLB == eventType) {
				registerTaskRequest.setNeedCallbackQuery(false);
			} else {
				registerTaskRequest.setNeedCallbackQuery(true);
			}
			taskCenterService.registerTask(registerTaskRequest);
		}
		catch (TaskOperationException e) {
			LOGGER.error("registCreateAppTask error, TaskOperationException is", e);
			throw new AMEException(String.valueOf(5100003));
		}
		catch (Exception e) {
			LOGGER.error("registCreateAppTask error, Exception is", e);
			throw new AMEException(String.valueOf(5100003));
		}

		LOGGER.debug("registCreateAppTask end, taskID={}", taskID);
		// The ID obtained before registration is returned, because the result of registerTask is
		// not used.
		return taskID;
	}
}
