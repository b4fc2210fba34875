/*
 * Installs a software package on a node through Puppet. It validates the node, the package and the
 * upload path, names the manifest from the configured directory, the node ID, the software ID and
 * the Install label, and builds the remote upload path for the node's OS. The OS strategy produces
 * the install manifest, PuppetCertHelper.exec makes sure the node can be reached, and execPuppet
 * pushes the manifest. Only a failed push triggers cleanup: a delete manifest at the same manifest
 * path removes the upload directory, and then 402008 is thrown.
 */
package com.misator.ame.installing.software.adapter.impl;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.installing.common.StringUtil;
import com.misator.ame.installing.itfc.model.OsType;
import com.misator.ame.installing.software.adapter.IInstallResourceAdapter;
import com.misator.ame.installing.software.common.NodeInfo;
import com.misator.ame.installing.software.common.SoftwareChecker;
import com.misator.ame.installing.software.common.SoftwarePackageInfo;

import java.io.File;

import org.wcc.framework.AppProperties;
import org.wcc.framework.log.AppLogger;

/**
 * 通过puppet在节点上安装软件包
 */
public class PuppetInstallImpl implements IInstallResourceAdapter {

    private static final AppLogger LOGGER = AppLogger
            .getInstance(PuppetInstallImpl.class);

    /**
     * Same property key and default directory as in the command adapter, so both adapters write
     * their manifests to one place.
     */
    private static final String PUPPET_FILE_PATH = "puppet_configfile_path";

    private static final String PUPPET_FILE_DEFAULT_PATH = "/opt/MisaTor/data/ame/installing/puppet/manifests/businesses";

    @Override
    public void installResource(NodeInfo node, SoftwarePackageInfo software,
                                String path) throws InstallException {

        LOGGER.info("enter installResource.");
        LOGGER.info("Step1: check node.");
        PuppetOperation.checkNode(node);
        LOGGER.info("Step2: check software.");
        SoftwareChecker.checkSoftware(software);
        // An empty path gives 401001 before any path is built.
        if (StringUtil.isNullOrEmpty(path)) {
            LOGGER.warn("uploadPath is illegal.");
            throw new InstallException(401001);
        }
        // 构造puppet配置文件路径configFilePath
        String configFilePath = AppProperties.get(
                PUPPET_FILE_PATH, PUPPET_FILE_DEFAULT_PATH);
        String puppetFilePath = PuppetOperation.createConfFilePath(
                configFilePath, node.getNodeID(), software.getSoftwareID(),
                PuppetConst.INSTALL);

        // 创建远程文件路径uploadFullPath
        String uploadFullPath = "";
        if (node.getNodeOSType() == OsType.Linux) {
            uploadFullPath = PuppetOperation.createLinuxUploadFullPath(software, path, true);
        } else {
        	uploadFullPath = PuppetOperation.createWindowsUploadFullPath(software, path, true);
        }

        LOGGER.info("Step3: generate the content of puppet file.");
        StringBuilder stringContentBuilder = PuppetConfigStrategyFactory
                .createStrategy(node.getNodeOSType())
                .generateInstallFileContent(node, software, uploadFullPath);

        String stringContent = stringContentBuilder.toString();

        // An InstallException here ends the install before the manifest is pushed, so no cleanup
        // is attempted.
        PuppetCertHelper.exec(node);

        LOGGER.info("Step4: execute the file of puppet.");
        if (!PuppetOperation.execPuppet(configFilePath, puppetFilePath,
        		stringContent, node)) {
            LOGGER.error("Software (id={}) install failed.",
                    software.getSoftwareID());
            LOGGER.info("Generate the content of puppet file.");
            String deleteCommand = "";
            if (node.getNodeOSType() == OsType.Linux) {
            	// Deletes the directory holding the package rather than the file itself, e.g.
            	// /opt/pkg/a.rpm gives /bin/rm -rf /opt/pkg.
            	File file = new File(uploadFullPath);
            	String deletePath = file.getParent();
            	deleteCommand = String.format(PuppetConst.DELETE_FILE_COMMAND_TEMPLATE,
            			deletePath);
            } else {
            	int index = uploadFullPath.lastIndexOf(PuppetConst.WINDOWS_PATH_SEPARATOR);
            	String deletePath = uploadFullPath.substring(0, index-1);
                deleteCommand = String.format(PuppetConst.WINDOWS_DELETE_COMMAND_TEMPLATE,
                        deletePath);
            }
            String stringDeleteContent = PuppetOperation.generateDeleteFullFileContent(
            		deleteCommand, node);
            LOGGER.info(stringDeleteContent);
            // A failed cleanup is only logged so that the 402008 below still reports the install
            // failure.
            if (!PuppetOperation.execPuppet(configFilePath, puppetFilePath,
            		stringDeleteContent, node)) {
                LOGGER.warn("Software (id={}) delete failed, continue.",
                        software.getSoftwareID());
            }
            throw new InstallException(402008);
        }

    }

}
