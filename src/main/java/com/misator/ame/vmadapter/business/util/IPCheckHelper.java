/*
 * Rejects address strings that are blank, start with the 169.254. link-local prefix, do not split
 * into exactly four dot-separated parts, or have four parts that are all "0" after trimming. Any
 * other string is accepted.
 */
package com.misator.ame.vmadapter.business.util;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;

/**
 * IPCheckHelper
 */
public class IPCheckHelper
{
	/**
	 * A regex escaping the dot, because String.split takes a regular expression and a bare "."
	 * would match every character.
	 */
	private static final String SPIT_OF_IP = "\\.";
	
	private static final int IP_NUMBER = 4;
	
	private static final AppLogger LOGGER = AppLogger.getInstance(IPCheckHelper.class);
	
	private static final String INVALID_PRIVATE_IP_PREFIX= "169.254.";	

	/**
	 * checkIpValid 检查IP是否合法
	 * @param ip
	 * @return
	 */
	public static boolean checkIpValid(String ip)
	{
		if (StringUtils.isBlank(ip))
		{
			LOGGER.error("checkIpValid error, ip is:{}", ip);
			return false;
		}
		
		if (ip.startsWith(INVALID_PRIVATE_IP_PREFIX))
		{
			LOGGER.error("checkIpValid error, ip is:{}", ip);
			return false;
		}
		
		// split drops trailing empty parts, so "1.2.3." gives three parts and fails the count
		// check below.
		String[] ipString = ip.split(SPIT_OF_IP);
		int size = ipString.length;
		if (size != IP_NUMBER)
		{
			return false;
		}
		
		//如果ip格式为0.0.0.0，则表明该IP不存在 
		if (ipString[0].trim().equals(ipString[1].trim())
			&& ipString[0].trim().equals(ipString[2].trim())
			&& ipString[0].trim().equals(ipString[3].trim())
			&& ipString[0].trim().equals("0"))
		{
			return false;
		}
		
		return true;
	}
}
