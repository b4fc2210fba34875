/*
 * Application log entries are kept through one DAO obtained from DaoFactory per instance. Requests
 * arrive as the generic CheckRequest, are cast to their concrete request type, then turned into an
 * AppLogInfo or a column-to-value map and passed to the DAO. The three request-taking methods
 * reject a null request with an AMEException. When they catch a DAO failure, they log the cause
 * and rethrow it as an AMEException with one shared code. Results go back as typed responses
 * carrying the new index, the updated index or a page of entries.
 */
package com.misator.ame.application.business.impl.applog;

import com.misator.ame.application.repository.AppLogDaoImpl;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.deployment.itfc.common.CheckRequest;
import com.misator.ame.deployment.itfc.common.CheckResponse;
import com.misator.ame.deployment.itfc.common.PageResultInfo;
import com.misator.ame.deployment.itfc.stack.model.data.AppLogInfo;
import com.misator.ame.deployment.itfc.stack.model.data.Detail;
import com.misator.ame.deployment.itfc.stack.model.data.FailReason;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeAppLogListRequest;
import com.misator.ame.deployment.itfc.stack.model.request.RecordAppLogRequest;
import com.misator.ame.deployment.itfc.stack.model.request.UpdateAppLogRequest;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeAppLogListResponse;
import com.misator.ame.deployment.itfc.stack.model.response.RecordAppLogResponse;
import com.misator.ame.deployment.itfc.stack.model.response.UpdateAppLogResponse;
import com.misator.ame.deployment.itfc.stack.model.types.AppLogSearchAttr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * Records, updates, lists and deletes application logs.
 */
@Service
@Scope("prototype")
public class AppLogManager {

	/**
	 * log
	 */
	private final AppLogger LOGGER = AppLogger.getInstance(AppLogManager.class);
	/**
	 * APP_LOG_DAO
	 */
	protected final AppLogDaoImpl APP_LOG_DAO = (AppLogDaoImpl) DaoFactory
			.getDaoObject(AppLogDaoImpl.class);

	/**
	 * describeAppLogList
	 * 
	 * @param request
	 *            request
	 * @return CheckResponse
	 */
	@SuppressWarnings("null")
	@Transactional(readOnly = true)
	public CheckResponse describeAppLogList(CheckRequest request) {
		// The null check runs before the cast, so a null request gets an AMEException. A request
		// of the wrong subtype fails at the cast with a ClassCastException outside the try.
		if (null == request) {
			LOGGER.error("AppLogManager.describeAppLogList() request is null!");
			throw new AMEException("4800001");
		}
		LOGGER.info("AppLogManager.describeInstanceLogList: {}", request);
		DescribeAppLogListRequest logRequest = (DescribeAppLogListRequest) request;
		// This stays null unless the search runs, and the response is then built with a null list
		// and the values of a fresh PageResultInfo.
		List<AppLogInfo> logInfoList = null;
		// Passed to the DAO together with the request, then read back for the record amount in the
		// response.
		PageResultInfo pageResult = new PageResultInfo();
		
		try {
			// A null map, an empty map, a missing APPID key or an empty APPID value all skip the
			// DAO call. For example, a condition holding only an empty APPID string returns no
			// list rather than every log.
			Map<AppLogSearchAttr,String> searchCondition = logRequest.getSearchCondition();
			/* search only when an app ID is given */
			if (searchCondition != null && !searchCondition.isEmpty() && searchCondition.containsKey(AppLogSearchAttr.APPID) && StringUtils.isNotEmpty(searchCondition.get(AppLogSearchAttr.APPID))){
				logInfoList = APP_LOG_DAO.getAdvancedSearch(logRequest, pageResult);
			}
		} catch (HibernateException e) {
			LOGGER.error("AppLogManager.describeInstanceLogList: DB operate, describe app log exception.", e);
			throw new AMEException(String.valueOf(5100007));
		} catch (Exception e) {
			LOGGER.error("AppLogManager.describeInstanceLogList: DB operate, describe app log exception.", e);
			throw new AMEException(String.valueOf(5100007));
		}
		// The total comes from pageResult, not from the size of the returned list, so it can
		// exceed the page length.
		return new DescribeAppLogListResponse("0",
				pageResult.getRecordAmount(), logInfoList, pageResult);
	}

	/**
	 * recordAppLog
	 * 
	 * @param request
	 *            request
	 * @return CheckResponse
	 */
	public CheckResponse recordAppLog(CheckRequest request) {
		if (null == request) {
			LOGGER.error("AppLogManager.recordAppLog: request is null.");
			throw new AMEException("4800001");
		}
		LOGGER.info("AppLogManager.recordAppLog: {}", request.toString());
		RecordAppLogRequest logRequest = (RecordAppLogRequest) request;

		// Built before the try, so an error while copying request fields propagates unwrapped
		// instead of as an AMEException.
		AppLogInfo appLog = constructAppLog(logRequest);

		// The sentinel -1 is the only save result treated as failure. If save returns 42, the
		// method logs indexNum 42 and returns it in the response.
		long resCode = -1;
		try {
			resCode = APP_LOG_DAO.save(appLog);
		} catch (Exception e) {
			LOGGER.error("AppLogManager.recordAppLog: DB operate, record app log exception.", e);
			throw new AMEException(String.valueOf(5100007));
		}
		if (-1L == resCode) {
			LOGGER.error("AppLogManager.recordAppLog: DB operate, record app log exception.");
			throw new AMEException(String.valueOf(5100007));
		}
		LOGGER.info("indexNum: " + resCode);
		return new RecordAppLogResponse(resCode);

	}

	/**
	 * constructAppLog
	 * 
	 * @param logRequest
	 *            logRequest
	 * @return AppLogInfo
	 */
	private AppLogInfo constructAppLog(RecordAppLogRequest logRequest) {
		LOGGER.debug("AppLogManager.constructAppLog() request is {}",
				logRequest.toString());
		// The timestamp is taken on the server at the time of the call, not from the request. The
		// operation type is stored as its string form, so a null operation type throws here.
		AppLogInfo appLog = new AppLogInfo(logRequest.getAppID(),
				DateTimeHelper.getCurrentUTCTime(), logRequest
						.getOperationType().toString(),
				logRequest.getOperator(), logRequest.getStatus());
		// Detail is set only when present. Object infos are copied unconditionally, even when
		// null.
		if (null != logRequest.getDetail()) {
			appLog.setDetail(logRequest.getDetail());
		}
		appLog.setAppObjects(logRequest.getObjectInfos());
		LOGGER.debug("constructAppLog success!appLog = {}", appLog);
		return appLog;
	}

	/**
	 * updateAppLog
	 * 
	 * @param request
	 *            request
	 * @return CheckResponse
	 */
	public CheckResponse updateAppLog(CheckRequest request) {
		if (null == request) {
			LOGGER.error(
					"AppLogManager.updateAppLog() request is null!");
			throw new AMEException("4800001");
		}
		UpdateAppLogRequest updateRequest = (UpdateAppLogRequest) request;
		LOGGER.info("AppLogManager.updateAppLog: {}",
				updateRequest.toString());
		Map<String,Object> attr = constructUpdateAppLog(updateRequest);
		// The update must report exactly one affected row. Both 0, as for an unknown index, and
		// more than one are failures.
		int resCode = -1;
		try {
			resCode = APP_LOG_DAO.update(updateRequest.getAppLogIndex(),attr);
		} catch (Exception e) {
			LOGGER.error("AppLogManager.updateAppLog(): ", e);
			throw new AMEException(String.valueOf(5100007));
		}
		if (1 != resCode) {
			LOGGER.error(
					"AppLogManager.updateAppLog(): DBConstant.INVALID_DB_EFFECTS == resCode");
			throw new AMEException(String.valueOf(5100007));
		}
		return new UpdateAppLogResponse(updateRequest.getAppLogIndex());
	}
	
	/**
	 * constructUpdateAppLog
	 * 
	 * @param updateRequest
	 *            updateRequest
	 * @return attributes to update
	 */
	private Map<String,Object> constructUpdateAppLog(UpdateAppLogRequest updateRequest) {
		LOGGER.debug(
				"AppLogManager.constructUpdateAppLog() is starting!updateRequest is\uff1a{}",
				updateRequest);

		// The keys are the names passed to the DAO update. The updatetime and status keys are
		// always present, and each description or failure-reason pair is added only when its
		// source object is non-null. For example, a request with a status and a FailReason but no
		// Detail yields four entries. A null status throws at getStatus().toString().
		Map<String,Object> attr = new HashMap<String,Object>();
		attr.put("updatetime", DateTimeHelper.getCurrentUTCTime());
		attr.put("status", updateRequest.getStatus().toString());
		Detail detail =null;
		FailReason failReason = updateRequest.getFailReason();
		detail = updateRequest.getDetail();
		if(null != detail){
			attr.put("descriptioncn", detail.getDetailCN());
			attr.put("descriptionen", detail.getDetailEN());
		}
		if(null != failReason){
			attr.put("failedreasoncn", failReason.getFailReasonCN());
			attr.put("failedreasonen", failReason.getFailReasonEN());
		}
		
		return attr;
	}
	
	/**
	 * delete applog on appid
	 * 
	 * @param appID
	 */
	@Transactional
	public void deleteAppLogByAppID(String appID) {
		LOGGER.info("deleteAppLogByAppID: appID={}", appID);
		// A null appID is only logged, and the call returns normally without touching the DAO.
		// Only DBOperatorException is converted. Other exceptions from the DAO propagate as they
		// are.
		if (appID != null) {
			try {
				APP_LOG_DAO.deleteByAppId(appID);
			} catch (DBOperatorException e) {
				LOGGER.error("AppLogManager.updateAppLog(): DBConstant.INVALID_DB_EFFECTS == resCode");
				throw new AMEException(String.valueOf(5100007));
			}
		} else {
			LOGGER.error("deleteAppLogByAppID: appID is null!");
		}

	}


}
