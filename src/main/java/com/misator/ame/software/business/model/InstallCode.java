/*
 * Numeric result codes from the install service; UploadSoftwareService compares an upload result
 * against ID_NOT_REGISTER to choose which exception code to throw.
 */
package com.misator.ame.software.business.model;

/**
 * 安装软件包错误码
 */
public final class InstallCode {
    /**
     * CMD master 外网
     */
    public static final int CMD_OUT_BOUND = 10401015;
    /**
     * softwareID未注册
     */
    public static final int ID_NOT_REGISTER = 10401005;
    
    /**
     * 连接agent超时
     */
    public static final int CONNECT_GM_AGENT_TIMEOUT = 10402013;

    private InstallCode() {
    }
}
