/*
 * Uninstalls a software package from a node by generating a Puppet manifest and running it. Node,
 * software and path are validated first. The manifest location is built from the
 * puppet_configfile_path setting, the node ID, the software ID and the tag "Uninstall". The
 * install location comes from the node's OS type, and an OS-specific strategy turns it into
 * manifest content. The node certificate helper runs before execution. If the run fails on a
 * Windows node, a second manifest holding a directory-delete command is run on the same file path,
 * and 402008 is thrown either way.
 */
package com.misator.ame.installing.software.adapter.impl;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.installing.common.StringUtil;
import com.misator.ame.installing.itfc.model.OsType;
import com.misator.ame.installing.software.adapter.IUninstallResourceAdapter;
import com.misator.ame.installing.software.common.NodeInfo;
import com.misator.ame.installing.software.common.SoftwareChecker;
import com.misator.ame.installing.software.common.SoftwarePackageInfo;

import org.wcc.framework.AppProperties;
import org.wcc.framework.log.AppLogger;

/**
 * 资源卸载PUPPET实现。
 *
 */
public class PuppetUninstallImpl implements IUninstallResourceAdapter {
    private static final AppLogger LOGGER = AppLogger.getInstance(PuppetUninstallImpl.class);
    /**
     * 配置文件相关属性定义
     */
    private static final String PUPPET_FILE_PATH = "puppet_configfile_path";

    /**
     * 配置文件保存于服务器的默认路径
     */
    private static final String PUPPET_FILE_DEFAULT_PATH = "/opt/MisaTor/data/ame/installing/puppet/manifests/businesses";

    /*
     * (non-Javadoc)
     * @see com.misator.ame.installing.software.adapter.IUninstallResourceAdapter
     * #uninstallResource(
     * com.misator.ame.installing.software.common.NodeInfo,
     * com.misator.ame.installing.software.common.SoftwarePackageInfo,
     * java.lang.String)
     */
    @Override
    public void uninstallResource(NodeInfo node, SoftwarePackageInfo software, String path)
            throws InstallException {
        String configFilePath;
        String puppetFilePath;
        String uploadFullPath;
        StringBuilder stringContentBuilder;
        String stringContent;

        LOGGER.info("enter uninstallResource.");

        // 1、检查节点信息node中的必选字段
        LOGGER.info("Step1: check node.");
        PuppetOperation.checkNode(node);

        // 2、 检查软件包检查瑞信息software中的必选字段
        LOGGER.info("Step2: check software.");
        // Unlike the upload adapter, which uses its own private check, this relies on the shared
        // SoftwareChecker.
        SoftwareChecker.checkSoftware(software);

        // 3、检查参数path的合法性，不能为空
        if (StringUtil.isNullOrEmpty(path)) {
            LOGGER.warn("path is illegal.");
            throw new InstallException(401001);
        }

        // 4. 获得puppet需要的文件路径
        configFilePath = AppProperties.get(PUPPET_FILE_PATH, PUPPET_FILE_DEFAULT_PATH);
        // The "Uninstall" tag separates this manifest from the one the upload adapter builds with
        // "Upload" for the same node and software.
        puppetFilePath = PuppetOperation.createConfFilePath(configFilePath, node.getNodeID(),
                software.getSoftwareID(), "Uninstall");
        // 5. 创建上传全路径
        if (node.getNodeOSType() == OsType.Linux) {
            uploadFullPath = PuppetOperation.createLinuxUploadFullPath(software, path, true);
        } else {
            uploadFullPath = PuppetOperation.createWindowsUploadFullPath(software, path, true);
        }

        // 7、根据不同平台类型生成puppet配置文件内容
        LOGGER.info("Step3: generate the content of puppet file.");
        // The strategy chosen by OS type decides the manifest content; the path computed above is
        // the only location passed in.
        stringContentBuilder =
                PuppetConfigStrategyFactory.createStrategy(node.getNodeOSType()).generateUninstallFileContent(
                        node, software, uploadFullPath);
        stringContent = stringContentBuilder.toString();
        // 6、执行PUPPET前置操作，验证node节点证书是否有效，无效则重新生成。
        PuppetCertHelper.exec(node);
        // 8、执行puppet文件卸载资源
        LOGGER.info("Step4: execute the file of puppet.");
        if (!PuppetOperation.execPuppet(configFilePath, puppetFilePath, stringContent,
                node)) {
            LOGGER.error("Software (id={}) install failed.", software.getSoftwareID());
            if(node.getNodeOSType() == OsType.Windows){
                LOGGER.info("Generate the content of puppet file.");
                //在windows上需要再删除一次程序，让puppet执行一次
                //从命令中提取路径
                int index = uploadFullPath.lastIndexOf("\\");
                String deletePath = uploadFullPath.substring(0,index - 1);
                //构建删除命令
                String deleteCommand = String.format("cmd /c rd /s /q %s", deletePath);
                String stringDeleteContent = PuppetOperation.generateDeleteFullFileContent(deleteCommand, node);
                LOGGER.info(stringDeleteContent);

                // The second run reuses puppetFilePath. Its failure is only logged, so the
                // exception below carries the original failure.
                if (!PuppetOperation.execPuppet(configFilePath, puppetFilePath, stringDeleteContent,
                        node)) {
                    LOGGER.warn("Software (id={}) delete failed, continue.", software.getSoftwareID());
                }

            }
            // Thrown for any failed first run, on every OS, whatever the cleanup result.
            throw new InstallException(402008);
        }

        return;
    }
}
