/*
 * Holds static checks for software parameters: OS type, package provider and version string. Each
 * returns false for null or empty input. The OS and provider checks compare exactly and
 * case-sensitively against fixed constants, so "windows" or "RPM" are rejected.
 */
package com.misator.ame.software.business.impl;

import com.misator.ame.common.util.StringHelper;

import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class SoftwareHelper {
	
	/**
	 * 脚本分类:未知
	 */
	private static final String SOFT_PROVIDER_UNKNOWN = "unknown";
	
	/**
	 * 脚本分类:RPM
	 */
	private static final String SOFT_PROVIDER_RPM = "rpm";
	
	/**
	 * 脚本分类:MSI
	 */	private static final String SOFT_PROVIDER_MSI = "msi";
	
    /**
     * 操作系统类型 Windows
     */
    private static final String OS_TYPE_WINDOWS = "Windows";

    /**
     * 操作系统类型 Linux
     */
    private static final String OS_TYPE_LINUX = "Linux";
	
    /**
     * 校验操作系统类型参数
     * 
     * @param osType 操作系统类型
     * @return true:参数合法；false:参数非法
     */
    public static boolean isOsTypeValid(String osType) {
        boolean bRtn = false;
        
        if (StringHelper.isNullOrEmpty(osType)) {
            return bRtn;
        }
        
        if (!OS_TYPE_WINDOWS.equals(osType) && !OS_TYPE_LINUX.equals(osType)) {
            return bRtn;
        }
        
        bRtn = true;
        return bRtn;
    }
    
    /**
     * 校验安装包分类参数
     * 
     * @param provider 安装包分类
     * @return true:参数合法；false:参数非法
     */
    public static boolean isProviderValid(String provider) {
        boolean bRtn = false;
        
        if (StringHelper.isNullOrEmpty(provider)) {
            return bRtn;
        }
        
        // Only the lowercase values unknown, rpm and msi are accepted.
        if (!SOFT_PROVIDER_UNKNOWN.equals(provider) 
                && !SOFT_PROVIDER_RPM.equals(provider) 
                && !SOFT_PROVIDER_MSI.equals(provider)) {
            return bRtn;
        }
        
        bRtn = true;
        return bRtn;
    }
    
    /**
     * 校验版本号
     * 
     * @param version 版本号
     * @return true:参数合法；false:参数非法
     */
    public static boolean isVersionValid(String version) {
    	
        if (StringUtils.isBlank(version) || version.trim().isEmpty()) {
            return false;
        }
        
        // NFKC runs before the length and pattern checks, so full-width letters and digits are
        // folded to ASCII and then accepted, and the 64-character limit applies to the normalised
        // text.
        version = Normalizer.normalize(version, Normalizer.Form.NFKC);
        if (version.length() > 64) {
            return false;
        }
        
        // The first character must be an ASCII letter or digit; after that, letters, digits,
        // underscore, dot and hyphen are allowed. Example: "1.0.2-beta" passes, while "-1" and "v
        // 1" fail.
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]+[\\w\\.\\_-]*$");
        Matcher matcher = pattern.matcher(version);
        return matcher.matches();
    }
}
