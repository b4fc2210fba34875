/*
 * Declares the four builders of Puppet manifest text that an OS-specific strategy supplies:
 * upload, uninstall, install and run-a-command. Callers get an instance from
 * PuppetConfigStrategyFactory, pass in the node and the remote path they computed, and turn the
 * returned StringBuilder into the manifest text to push.
 */
package com.misator.ame.installing.software.adapter.impl;

import com.misator.ame.installing.software.common.CommandInfo;
import com.misator.ame.installing.software.common.FtpConfigInfo;
import com.misator.ame.installing.software.common.NodeInfo;
import com.misator.ame.installing.software.common.SoftwarePackageInfo;

public interface PuppetConfigurationStrategy {
	
	   /**
     * ftp上传文件的puppet配置文件内容
     */
    public StringBuilder generateUploadFileContent(NodeInfo node,String uploadFullPath,SoftwarePackageInfo software, FtpConfigInfo ftpInfo);

    /**
     * 卸载软件的puppet配置文件内容
     */
    public StringBuilder generateUninstallFileContent(NodeInfo node,SoftwarePackageInfo software,String execFullPath);
    
    /**
     * 执行软件安装的puppet配置文件内容
     */
    public StringBuilder generateInstallFileContent(NodeInfo node,SoftwarePackageInfo software,String installFullPath);
    
    /**
     * 执行命令的puppet配置文件内容
     */
    public StringBuilder generateExecCommandFileContent(NodeInfo node,CommandInfo commandInfo,String commandFullPath);

}
