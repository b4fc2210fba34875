/*
 * Stops one scaling group through the remote scaling service, then waits through SGCommonOperate
 * until its status reaches stopped, reaches a stop failure, or the wait times out. The steps match
 * the start flow: check the input, send the request with the caller's ID and role, require result
 * 0, look up the group name for error messages, then poll with a WaitingSGOperateRequest. Each
 * failure is raised as a StackException whose code tells which step failed. A normal return means
 * the call answered 0 and the wait result was neither -1 nor 1.
 */
package com.misator.ame.scalinggroup.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.AppPropertyHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.scaling.itfc.model.ScalingGroupBasicInfo;
import com.misator.ame.scaling.itfc.request.StopScalingGroupRequest;
import com.misator.ame.scaling.itfc.response.StopScalingGroupResponse;
import com.misator.ame.scalinggroup.business.model.WaitingSGOperateRequest;
import com.misator.ame.software.business.impl.RemoteInstFactory;

import java.util.concurrent.TimeUnit;

import org.wcc.framework.log.AppLogger;

/**
 * 
 * <p>功能描述：停止伸缩组</p>
 */
public class StopSGImpl {
	/**
	 * 日志
	 */
	private final AppLogger LOGGER = AppLogger.getInstance(StopSGImpl.class);

	/**
	 * resourcePhyID is used both as the scaling group ID of the stop request and as the physical
	 * ID that is polled.
	 */
	public void stopSGImpl(String resourcePhyID, StackEnvironment stackEnv)
			throws StackException {
		LOGGER.debug("Enter stopSGImpl, resourcePhyID : {}", resourcePhyID);

		//检查参数的合法性  
		if (StringHelper.isNullOrEmpty(resourcePhyID) || null == stackEnv
				|| stackEnv.getUserInfo() == null
				|| stackEnv.getUserInfo().getUserID() == null) {
			LOGGER.error(
					"required parameter is null or empty, phyID : {}, stackEnv :{}",
					new Object[] { resourcePhyID, stackEnv });
			// Only the user ID is required; a null role is passed on to both requests.
			throw new StackException(
					5100001,
					"stop ScalingGroup failed, required parameter is null or empty");
		}

		//构造request请求 
		StopScalingGroupRequest stopScalingGroupRequest = new StopScalingGroupRequest(stackEnv.getUserInfo()
				.getUserID(), stackEnv.getUserInfo().getUserRole());
		StopScalingGroupResponse response = null;
		stopScalingGroupRequest.setScalingGroupId(resourcePhyID);

		//调用接口
		try {
			// Every exception from the remote call is wrapped as 5100003, the same code used for a
			// null response below.
			response = RemoteInstFactory.getScalingInst().stopScalingGroup(
					stopScalingGroupRequest);
		} catch (Exception e) {
			LOGGER.error("call IScaling.stopScalingGroup error", e);
			throw new StackException(
					5100003,
					"start ScalingGroup failed, startVm(startVMRequest) exception", e);
		}

		//判断返回值  
		if (null != response) {
			//非0表示失败
			if (response.getResult() != 0) {
				LOGGER.error("stop scalinggroup fail, response : {}", response);
				// A nonzero result stops the flow before any polling; the message argument here is
				// the physical ID, not the group name.
				throw new StackException(
						5102801,
						new String[] { resourcePhyID },
						"stop scalinggroup failed :" + response.getResult());
			} 
		} else {
			//接口调用失败
			LOGGER.error("stop scalinggroup failed, request : {}.", stopScalingGroupRequest);
			throw new StackException(
					5100003,
					"stop scalinggroup failed, return null.");
		}

		// Looked up only after the stop was accepted. A missing record leaves groupName null,
		// which then becomes the argument of the wait failures.
		ScalingGroupBasicInfo baseInfo = SGCommonOperate.getInstance()
				.getScalingBaseInfo(resourcePhyID);
		String groupName = null;
		if (baseInfo != null) {
			groupName = baseInfo.getGroupName();
		}

		//添加停机过程等待的流程，30分钟超时(可配置)，10秒轮询
		WaitingSGOperateRequest rqt = new WaitingSGOperateRequest.Builder(stackEnv.getUserInfo()
				.getUserID(), stackEnv.getUserInfo().getUserRole(), resourcePhyID, "stop").targetStatus(
				StackResourceStatus.STATUS_STOPED.getValue()).failTargetStatus(
				StackResourceStatus.STATUS_STOP_FAILED.toString()).maxTime(
				AppPropertyHelper.getAppIntProperties("max_query_stop_sg_timeout", (int) TimeUnit.MINUTES.toMillis(30))).eachTime(
						(int)TimeUnit.SECONDS.toMillis(10)).build();

		//轮询查询状态
		int result = 0;
		// Timeout and interval are in milliseconds, so max_query_stop_sg_timeout must be given in
		// milliseconds. The 30-minute default is 1,800,000 ms, which is 180 polls at 10,000 ms
		// each.
		try {
			result = SGCommonOperate.getInstance().waitSGOperateComplete(rqt);
		} catch (StackException e) {
			LOGGER.error("create ScalingGroup error, resourcePhyID : {}", resourcePhyID);
			
			// Rethrown as is, keeping the code chosen by the wait.
			throw e;
		}

		//-1 表示停止失败
		if (result == -1) {
			LOGGER.error("stop scalinggroup fail, resourcePhyID : {}", resourcePhyID);
			throw new StackException(
					5102801,
					new String[] { groupName },
					"stop scalinggroup failed :" + response.getResult());
		} else if (result == 1) {
			LOGGER.error("stop scalinggroup fail, resourcePhyID : {}", resourcePhyID);
			// 5102807 marks a stop timeout, kept apart from 5102801 for a reported stop failure.
			throw new StackException(
					5102807,
					new String[] { groupName },
					"stop scalinggroup failed :" + response.getResult());
		}

		// Reached for any wait result other than -1 or 1.
		LOGGER.debug("stop scalinggroup success, resourcePhyID : {}", resourcePhyID);
		LOGGER.debug("Leave stopSGImpl, response : {}", response);
	}
}
