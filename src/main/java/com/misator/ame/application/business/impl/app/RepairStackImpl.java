/*
 * Repairs one application by rerunning stack creation on its stored stack. The steps run in this
 * order: check the request, load the stack by app ID, write a REPAIR_APP operation log, then call
 * CreateStackImpl.retryCreateStack. On failure the log entry is updated to REPAIR_FAILED.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.application.business.impl.applog.RecordAppLevelLog;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.request.RepairApplicationRequest;
import com.misator.ame.deployment.itfc.stack.model.response.RepairApplicationResponse;
import com.misator.ame.deployment.itfc.stack.model.types.AppOpType;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import org.wcc.framework.log.AppLogger;

public class RepairStackImpl extends StackCommonOperate{
	
	private AppLogger LOGGER = AppLogger.getInstance(RepairStackImpl.class);
	public RepairApplicationResponse repairStackImpl(RepairApplicationRequest request){
		LOGGER.debug("Enter repairStackImpl.");
		RepairApplicationResponse response = new RepairApplicationResponse();
		if(request == null || !request.check()){
			LOGGER.error("repairStackImpl error, request is null or invalid. {}", request);
			response.setResult(5100001);
			return response;
		}
		
		LOGGER.info("repairStackImpl begin:{}", request);
		String appId = request.getAppId();
		// The app ID is used directly as the stack ID.
		StackInfo app = STACK_DAO.selectByStackID(appId);
		// 不存在
		if (app == null) {
			LOGGER.error("repairStackImpl error, app({}) is null",appId);
			response.setResult(5102001);
			return response;
		}
		// The operation log is written before the retry, so the failure branches below update an
		// entry that already exists.
		RecordAppLevelLog.recordStopOrStartLog(appId, request.getUserID(), AppOpType.REPAIR_APP);
		try {
			new CreateStackImpl().retryCreateStack(app, null);
		} catch (StackException e) {
			LOGGER.error("repairStackImpl error, app:{}", app);
			LOGGER.error("repairStackImpl error. ", e);
			// Both failure branches write the message for code 5100003 into the log. The response
			// differs: the StackException branch returns the exception's own code, and any other
			// exception returns 5100003.
			RecordAppLevelLog.updateStartOrStopAppLog(
					appId, StackStatus.REPAIR_FAILED, DateTimeHelper.getCurrentUTCTime(), ErrorMsgHelper.getErrorMsg(5100003));
			response.setResult(e.getErrorCode());
			return response;
		} catch (Exception e) {
			LOGGER.error("repairStackImpl error, app:{}", app);
			LOGGER.error("repairStackImpl error. ", e);
			RecordAppLevelLog.updateStartOrStopAppLog(
					appId, StackStatus.REPAIR_FAILED, DateTimeHelper.getCurrentUTCTime(), ErrorMsgHelper.getErrorMsg(5100003));
			response.setResult(5100003);
			return response;
		}
		
		LOGGER.debug("Leave repairStackImpl.");
		response.setAppId(appId);
		response.setResult(0);
		return response;
	}
}
