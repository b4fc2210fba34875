/*
 * Holds the string keys used to look up software command lists and settings, such as the
 * "Software" key that UploadSoftwareService uses to pick which resources to upload. The private
 * constructor keeps the class from being instantiated.
 */
package com.misator.ame.software.business.model;

/**
 * 脚本类型枚举
 */
public final class CmdType {
    /**
     * 安装脚本
     */
    public static final String INSTALLCMD = "InstallCommands";
    /**
     * 启动脚本
     */
    public static final String STARTCMD = "StartCommands";

    /**
     * 卸载脚本
     */
    public static final String RELEASECMD = "UninstallCommands";

    /**
     * 停止脚本
     */
    public static final String STOPCMD = "StopCommands";

    /**
     * 软件包provider
     */
    public static final String PROVIDER = "Provider";

    /**
     * 操作系统类型
     */
    public static final String OSTYPE = "OSType";

    /**
     * 软件标题
     */
    public static final String SCRIPTTYPE = "Software";

    /**
     * 脚本目标路径
     */
    public static final String DESTINATIONPATH = "DestinationPath";

    private CmdType() {
    }
}
