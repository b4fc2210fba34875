/*
 * Checks that a request carries an application name and that no stack already uses it, using the
 * instanceDao inherited from AppCommonService. A missing request or name throws AMEException with
 * code "4800001", a name already in use throws code "4820012", and otherwise the response comes
 * back with resCode "0".
 */
package com.misator.ame.application.business.impl;

import com.misator.ame.common.business.impl.SSPResponseMsgFactoryImpl;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.request.CheckAppNameRequest;
import com.misator.ame.deployment.itfc.stack.model.response.CheckAppNameResponse;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;

public class CheckAppService extends AppCommonService {

	/**
	 * Per-instance logger registered under AppCommonService.class, so messages appear under the
	 * parent class name.
	 */
	private final AppLogger LOGGER = AppLogger.getInstance(AppCommonService.class);

	public CheckAppNameResponse checkAppName(CheckAppNameRequest request) {
		CheckAppNameResponse response = new CheckAppNameResponse();

		if (request == null) {
			LOGGER.error("checkAppNameValid error, request is null");
			throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
					"4800001", "request is null"));
		}
		// A null or empty name gets the same code and message as a null request.
		if (StringUtils.isEmpty(request.getAppName())) {
			LOGGER.error("checkAppNameValid error, request is null");
			throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
					"4800001", "request is null"));
		}

		LOGGER.debug("Enter checkAppNameValid, appName={}", request.getAppName());
		List<StackInfo> instanceList = instanceDao.describeAppByName(request.getAppName());
		// Any non-empty result counts as taken; a null or empty result lets the name pass.
		if (instanceList != null && instanceList.size() > 0) {
			LOGGER.error("InstanceManager.add: instanceName has exist.");
			throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
					"4820012", "instanceName exists"));
		}
		LOGGER.debug("Leave checkAppNameValid");
		response.setResCode("0");
		return response;
	}
}
