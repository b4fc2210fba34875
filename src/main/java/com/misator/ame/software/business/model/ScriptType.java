/*
 * String keys for the install, start, uninstall and stop parameters, parallel to the command keys
 * in CmdType; the private constructor blocks instantiation.
 */
package com.misator.ame.software.business.model;

/**
 * 脚本类型枚举
 */
public final class ScriptType {
    /**
     * 安装脚本
     */
    public static final String INSTALLCMD = "InstallParams";
    /**
     * 启动脚本
     */
    public static final String STARTCMD = "StartParams";

    /**
     * 卸载脚本
     */
    public static final String RELEASECMD = "UninstallParams";

    /**
     * 停止脚本
     */
    public static final String STOPCMD = "StopParams";

    private ScriptType() {
    }
}
