/*
 * Supplies the install timeout, in milliseconds, for subclasses that send software requests to
 * other modules. getInstallTimeout reads the install_timout property and falls back to 3,600,000
 * ms when the lookup throws AppRuntimeException or returns 0.
 */
package com.misator.ame.software.business.impl;

import org.wcc.framework.AppProperties;
import org.wcc.framework.AppRuntimeException;
import org.wcc.framework.log.AppLogger;

/**
 * 该类主要包括从sw向其他模块发送请求中，与软件包和软件相关的公共服务功能 
 * 
 *
 */

public abstract class SoftwareCommonService {
    
    /**
     * 默认安装超时1小时
     */
    private static final int INSTALL_TIMEOUT = 60 * 60 * 1000;

    /**
     * 日志
     */
    private AppLogger LOGGER = AppLogger.getInstance(SoftwareCommonService.class);
    
    
    /**
     * @return int
     */
    public int getInstallTimeout() {
        int timeout = 0;
        try {
            timeout = AppProperties.getAsInt("install_timout");
        } catch (AppRuntimeException e) {
            LOGGER.warn("AppProperties.getAsInt(lable) exception, the label:install_timout", e);
            return INSTALL_TIMEOUT;
        }
        // A zero value is treated like a missing one; any other value is returned unchanged.
        if (0 == timeout) {
            LOGGER.warn("AppProperties.getAsInt(lable) return 0, the label:{}",
                    "install_timout");
            return INSTALL_TIMEOUT;
        }
        return timeout;
    }
}
