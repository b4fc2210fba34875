/*
 * Reads an integer setting from the application properties and returns defaultValue, after logging
 * a warning with the label, when the framework throws AppRuntimeException.
 */
package com.misator.ame.common.util;

import org.wcc.framework.AppProperties;
import org.wcc.framework.AppRuntimeException;
import org.wcc.framework.log.AppLogger;

public class AppPropertyHelper {
	private static final AppLogger LOGGER = AppLogger.getInstance(AppPropertyHelper.class);
	/**
	 * 获取int类型app.properties文件中的配置
	 * @param lable
	 * @param defaultValue
	 * @return 
	 */
	public static int getAppIntProperties(String lable, int defaultValue) {
		int timeout=0;
		try {
			timeout = AppProperties.getAsInt(lable, defaultValue);

		} catch (AppRuntimeException e) {
			LOGGER.warn("AppProperties.getAsInt(lable) exception, the label:" + lable, e);
			return defaultValue;
		}
		return timeout;
	}

}
