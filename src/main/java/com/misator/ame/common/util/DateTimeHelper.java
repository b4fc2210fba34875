/*
 * Obtains time values from the remote csm system-time REST service instead of the local clock.
 * Each method builds a TimeOperateReq with one sub-request set and posts it as JSON, with
 * X-Auth-User-ID set to 1, to the same systime endpoint. It then reads the matching part of the
 * TimeOperateResp. getLongByCurrentUtcTime chains two such calls: it fetches the current UTC
 * string, then converts it to a long. Only RestOperationException is caught. That failure and any
 * incomplete response give null for strings and 0 for longs.
 */
package com.misator.ame.common.util;

import com.misator.ame.common.business.model.GetCurrentUtcTimeReq;
import com.misator.ame.common.business.model.GetLongByUTCReq;
import com.misator.ame.common.business.model.TimeOperateReq;
import com.misator.ame.common.business.model.TimeOperateResp;
import com.misator.ame.common.business.model.TransformUTC2DSTReq;
import com.huawei.goku.common.exception.RestOperationException;
import com.huawei.goku.framework.common.rest.RestClient;
import com.huawei.goku.framework.common.utils.ConvertionUtil;
import com.huawei.goku.framework.common.utils.LoadBalancerUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.wcc.framework.log.AppLogger;

public final class DateTimeHelper {
	private static final AppLogger LOGGER = AppLogger.getInstance(DateTimeHelper.class);

	private DateTimeHelper() {

	}

	public static String getCurrentUTCTime() {
		Map<String, String> additionalHeaders = new HashMap<String, String>();
		additionalHeaders.put("X-Auth-User-ID", "1");
		TimeOperateReq queryReq = null;
		String url = null;
		try {
			queryReq = new TimeOperateReq();
			GetCurrentUtcTimeReq queryCurrentUtcTimeReq = new GetCurrentUtcTimeReq();
			queryReq.setGetCurrentUtcTimeReq(queryCurrentUtcTimeReq);
			String queryJson = ConvertionUtil.convertBean2Json(queryReq);
			// LoadBalancerUtil supplies the base address of a csm site, and the systime path is
			// appended to it.
			url = LoadBalancerUtil.getSite("csm") + "/goku/rest/v1.5/systime";
			String queryResult = RestClient.post(url, queryJson, additionalHeaders);
			LOGGER.debug("getCurrentUTCTime: queryResult={}", queryResult);
			TimeOperateResp queryResp = ConvertionUtil.convertJson2Bean(queryResult, TimeOperateResp.class);
			// Every level of the response chain is checked, since a response may omit any
			// sub-object. Only a complete chain yields a string.
			if (null == queryResp || null == queryResp.getCurrentUtcTime()
					|| null == queryResp.getCurrentUtcTime().getTimeFormat()) {
				LOGGER.error(
						"getCurrentUTCTime: queryResp or queryResp.getTimeFormat() or queryResp.getCurrentUtcTime().getTimeFormat() null");
				LOGGER.error("getCurrentUTCTime: uri={}, queryJson={}", url, queryJson);
				return null;
			}
			return queryResp.getCurrentUtcTime().getTimeFormat().getStringTimeFormat();
		} catch (RestOperationException e) {
			LOGGER.error("getCurrentUTCTime: uri={}, queryReq={}", url, queryReq);
			LOGGER.error("getCurrentUTCTime: RestOperationException e={}", e.getMessage());
		}

		// Reached only after a RestOperationException. It returns the same null as an incomplete
		// response, so callers cannot tell the two apart.
		return null;
	}

	public static long getLongByCurrentUtcTime() {
		// Makes two remote round trips. When the first yields null or an empty string, 0 is
		// returned without the second call.
		String utcTime = getCurrentUTCTime();
		if (StringUtils.isEmpty(utcTime)) {
			LOGGER.error("getLongByCurrentUtcTime: utcTime null or empty");
			return 0;
		}
		long retur = getLongByUtc(utcTime);
		LOGGER.debug("getLongByCurrentUtcTime: retur={}", retur);
		return retur;
	}

	public static long getLongByUtc(String utcTime) {
		// An empty input returns 0 before any request is made, the same value a failed request
		// gives.
		if (StringUtils.isEmpty(utcTime)) {
			LOGGER.error("getLongByUtc: utcTime null or empty");
			return 0;
		}
		Map<String, String> additionalHeaders = new HashMap<String, String>();
		additionalHeaders.put("X-Auth-User-ID", "1");

		TimeOperateReq queryReq = null;
		String url = null;
		try {
			queryReq = new TimeOperateReq();
			GetLongByUTCReq queryGetLongByUTCReq = new GetLongByUTCReq();
			queryGetLongByUTCReq.setUtcTimeFormat(utcTime);
			queryReq.setGetLogByUTCReq(queryGetLongByUTCReq);
			String queryJson = ConvertionUtil.convertBean2Json(queryReq);
			url = LoadBalancerUtil.getSite("csm") + "/goku/rest/v1.5/systime";
			String queryResult = RestClient.post(url, queryJson, additionalHeaders);
			LOGGER.debug("getLongByUtc: queryResult={}", queryResult);
			TimeOperateResp queryResp = ConvertionUtil.convertJson2Bean(queryResult, TimeOperateResp.class);
			// Only the outer part is checked here. The long is returned exactly as the service
			// sends it.
			if (null == queryResp || null == queryResp.getGetLongByUtc()) {
				LOGGER.error("getLongByUtc: queryResp or queryResp.getGetLongByUtc() null");
				return 0;
			}

			return queryResp.getGetLongByUtc().getLongTimeFormat();
		} catch (RestOperationException e) {
			LOGGER.error("getLongByUtc: uri={}, queryReq={}", url, queryReq);
			LOGGER.error("getLongByUtc: RestOperationException e={}", e.getMessage());
		}

		return 0;
	}

	public static String transformUTC2DST(String utcTime) {
		if (StringUtils.isEmpty(utcTime)) {
			LOGGER.error("transformUTC2DST: utcTime null or empty");
			return null;
		}
		Map<String, String> additionalHeaders = new HashMap<String, String>();
		additionalHeaders.put("X-Auth-User-ID", "1");

		TimeOperateReq queryReq = null;
		String url = null;
		try {
			queryReq = new TimeOperateReq();
			TransformUTC2DSTReq transReq = new TransformUTC2DSTReq();
			transReq.setUtcTime(utcTime);
			queryReq.setTransformUTC2DSTReq(transReq);
			String queryJson = ConvertionUtil.convertBean2Json(queryReq);
			url = LoadBalancerUtil.getSite("csm") + "/goku/rest/v1.5/systime";
			String queryResult = RestClient.post(url, queryJson, additionalHeaders);
			LOGGER.debug("transformUTC2DST: queryResult={}", queryResult);
			TimeOperateResp queryResp = ConvertionUtil.convertJson2Bean(queryResult, TimeOperateResp.class);
			// The string is read from the time format inside the transformUTC2DST part of the
			// response. A missing part at any level gives null.
			if (null == queryResp || null == queryResp.getTransformUTC2DST()
					|| null == queryResp.getTransformUTC2DST().getTimeFormat()) {
				LOGGER.error(
						"transformUTC2DST: queryResp or queryResp.getTimeFormat() or queryResp.getTransformUTC2DST().getTimeFormat() null");
				return null;
			}

			return queryResp.getTransformUTC2DST().getTimeFormat().getStringTimeFormat();
		} catch (RestOperationException e) {
			LOGGER.error("transformUTC2DST: uri={}, queryReq={}", url, queryReq);
			LOGGER.error("transformUTC2DST: RestOperationException e={}", e.getMessage());
		}

		return null;
	}
}
