/*
 * Reads an integer application property, falling back to the given default when the lookup throws
 * AppRuntimeException.
 */
package com.misator.ame.vmadapter.business.util;

import org.wcc.framework.AppProperties;
import org.wcc.framework.AppRuntimeException;

/**
 * PropertiesHelper
 */
public final class PropertiesHelper
{
	/**
	 * 获取系统配置属性
	 * @param label
	 * @param defaultValue
	 * @return
	 */
	public static int getAppProperties(String label, int defaultValue)
	{
		int timeout = 0;
		
		try
		{
			timeout = AppProperties.getAsInt(label, defaultValue);
		}
		catch (AppRuntimeException e)
		{
			// A failing lookup is treated the same as a missing property.
			return defaultValue;
		}
		
		return timeout;
	}
}
