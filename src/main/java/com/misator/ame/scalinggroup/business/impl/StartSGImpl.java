/*
 * Starts one scaling group through the remote scaling service, then waits through SGCommonOperate
 * until a status poll reports it running, reports a start failure, or the wait times out. The
 * caller's user ID and role go into both the start request and the wait request built with
 * WaitingSGOperateRequest.Builder, and SGCommonOperate supplies the group name and runs the
 * polling. Every failure, from bad input to timeout, surfaces as a StackException with its own
 * code. A normal return means the start call answered 0 and the wait result was neither -1 nor 1.
 */
package com.misator.ame.scalinggroup.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.AppPropertyHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.scaling.itfc.model.ScalingGroupBasicInfo;
import com.misator.ame.scaling.itfc.request.StartScalingGroupRequest;
import com.misator.ame.scaling.itfc.response.StartScalingGroupResponse;
import com.misator.ame.scalinggroup.business.model.WaitingSGOperateRequest;
import com.misator.ame.software.business.impl.RemoteInstFactory;

import java.util.concurrent.TimeUnit;

import org.wcc.framework.log.AppLogger;

/**
 * 
 * <p>功能描述：启动伸缩组。</p>
 */
public class StartSGImpl {
	/**
	 * 日志
	 */
	private final AppLogger LOGGER = AppLogger.getInstance(StartSGImpl.class);

	/**
	 * resourcePhyID is both the scaling group ID sent in the start request and the physical ID
	 * that is polled afterwards.
	 */
	public void startSGImpl(String resourcePhyID, StackEnvironment stackEnv)
			throws StackException {
		LOGGER.debug("Enter startSGImpl, resourcePhyID : {}", resourcePhyID);

		//检查参数的合法性  
		if (StringHelper.isNullOrEmpty(resourcePhyID) || null == stackEnv
				|| stackEnv.getUserInfo() == null
				|| stackEnv.getUserInfo().getUserID() == null) { // 参数不合法
			LOGGER.error(
					"required parameter is null or empty, phyID : {}, stackEnv :{}",
					new Object[] { resourcePhyID, stackEnv });
			// Only the user ID is checked here; the user role is passed on as it is, even when
			// null.
			throw new StackException(
					5100001,
					"start ScalingGroup failed, required parameter is null or empty");
		}
		
		//构造request请求 
		StartScalingGroupRequest startScalingGroupRequest = new StartScalingGroupRequest(stackEnv.getUserInfo()
				.getUserID(), stackEnv.getUserInfo().getUserRole());
		// Declared outside the try so the response can still be logged when the method leaves.
		StartScalingGroupResponse response = null;
		startScalingGroupRequest.setScalingGroupId(resourcePhyID);

		// 调用接口
		try {
			// Any exception from the remote call, checked or runtime, is wrapped as 5100003 with
			// the cause attached.
			response = RemoteInstFactory.getScalingInst().startScalingGroup(
					startScalingGroupRequest);
		} catch (Exception e) {
			LOGGER.error("call IScaling.startScalingGroup error", e);
			throw new StackException(
					5100003,
					"start ScalingGroup failed, startScalingGroup exception", e);
		}

		if (null != response) {
			// Result 0 is the only accepted answer; any other value aborts before polling starts,
			// with the physical ID as the message argument.
			if (response.getResult() != 0) {
				LOGGER.error("stop scalinggroup fail, response : {}", response);
				throw new StackException(
						5102800,
						new String[] { resourcePhyID },
						"start scalinggroup failed :" + response.getResult());
			}
		} else {
			LOGGER.error("start scalinggroup failed, request : {}.",
					startScalingGroupRequest);
			// A null response gets the same code, 5100003, as a thrown remote call.
			throw new StackException(
					5100003,
					"start scalinggroup failed, return null.");
		}

		// The name is looked up only after the start was accepted and serves only as the argument
		// of the later failure exceptions; if no info is found, that argument is null.
		ScalingGroupBasicInfo baseInfo = SGCommonOperate.getInstance()
				.getScalingBaseInfo(resourcePhyID);
		String groupName = null;
		if (baseInfo != null) {
			groupName = baseInfo.getGroupName();
		}

		LOGGER.info("start groupID : {}, groupName : {}", new Object[] { resourcePhyID, groupName });
		
		//启动操作只有一个阶段，判断状态是否在30分钟内(可配置)跳变成running状态即可，轮询时间为10秒。
		WaitingSGOperateRequest rqt = new WaitingSGOperateRequest.Builder(stackEnv.getUserInfo()
				.getUserID(), stackEnv.getUserInfo().getUserRole(), resourcePhyID, "start").targetStatus(
				StackResourceStatus.STATUS_RUNNING.getValue()).failTargetStatus(
				StackResourceStatus.STATUS_START_FAILED.getValue()).maxTime(
				AppPropertyHelper.getAppIntProperties("max_query_start_sg_timeout", (int) TimeUnit.MINUTES.toMillis(30))).eachTime(
						(int)TimeUnit.SECONDS.toMillis(10)).build();
		
		
		//轮询查询状态
		int result = 0;
		// The wait request takes its timeout and interval in milliseconds, so a value for
		// max_query_start_sg_timeout must also be in milliseconds. The 30-minute default is
		// 1,800,000 ms, which is 180 times the 10,000 ms interval.
		try {
			result = SGCommonOperate.getInstance().waitSGOperateComplete(rqt);
		} catch (StackException e) {
			LOGGER.error("create ScalingGroup error, resourcePhyID : {}", resourcePhyID);
			
			// The StackException is passed on unchanged after logging, so its code comes from the
			// wait itself.
			throw e;
		}

		//-1 表示启动失败，1 表示等待超时，均返回错误
		if (result == -1) {
			LOGGER.error("start ScalingGroup failed, resourcePhyID : {}", resourcePhyID);
			// 5102800 is also the code used above when the remote call rejects the start, but here
			// the argument is the group name.
			throw new StackException(
					5102800, 
					new String[]{groupName}, "start ScalingGroup failed");
		} else if (result == 1) {
			LOGGER.error("start ScalingGroup time out, resourcePhyID : {}", resourcePhyID);
			// 5102806 marks a start timeout, kept apart from 5102800 for a reported failure.
			throw new StackException(
					5102806, 
					new String[]{groupName}, "start ScalingGroup time out");
		}

		// Any wait result other than -1 or 1 is treated as success.
		LOGGER.debug("start ScalingGroup success, resourcePhyID : {}", resourcePhyID);
		LOGGER.debug("Leave startSGImpl, response : {}", response);
	}
}
