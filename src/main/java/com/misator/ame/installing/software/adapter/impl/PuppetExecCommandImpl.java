/*
 * Runs one command on a node through Puppet. It validates the node and the command, names a
 * manifest from the configured directory, the node ID, the command ID and the ExecCommand label,
 * and turns a per-node command file into a remote upload path. The OS strategy builds the manifest
 * text, PuppetCertHelper.exec makes sure the node can be reached, and execPuppet pushes the
 * manifest with the command's timeout. Whether the push succeeds or fails, a second manifest at
 * the same path deletes the uploaded file, and the command file at execFilePath is removed. Only
 * the failure path throws, with 402011.
 */
package com.misator.ame.installing.software.adapter.impl;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.installing.common.FileOperation;
import com.misator.ame.installing.itfc.model.OsType;
import com.misator.ame.installing.software.adapter.IExecCommandAdapter;
import com.misator.ame.installing.software.common.CommandInfo;
import com.misator.ame.installing.software.common.NodeInfo;
import com.misator.ame.installing.software.common.SoftwarePackageInfo;

import org.wcc.framework.AppProperties;
import org.wcc.framework.log.AppLogger;

public class PuppetExecCommandImpl implements IExecCommandAdapter {

    private static final AppLogger LOGGER = AppLogger
            .getInstance(PuppetExecCommandImpl.class);

    /**
     * Property key that can override the manifest directory; the default below is used when it is
     * not set.
     */
    private static final String PUPPET_FILE_PATH = "puppet_configfile_path";

    private static final String PUPPET_FILE_DEFAULT_PATH = "/opt/MisaTor/data/ame/installing/puppet/manifests/businesses";

    @Override
    public void execCommand(NodeInfo node, CommandInfo command, String path)
            throws InstallException {

        LOGGER.info("enter execCommand.");
        LOGGER.info("Step1: check node.");
        PuppetOperation.checkNode(node);
        LOGGER.info("Step2: check command.");
        checkCommand(command);
        // 构造puppet配置文件路径configFilePath
        String configFilePath = AppProperties.get(
                PUPPET_FILE_PATH, PUPPET_FILE_DEFAULT_PATH);
        String puppetFilePath = PuppetOperation.createConfFilePath(
                configFilePath, node.getNodeID(), command.getId(),
                PuppetConst.EXECCOMMAND);

        // 创建远程文件路径uploadFullPath
        String uploadFullPath = "";
        String execFilePath = "";
        // 借用SoftwarePackageInfo保存命令文件路径
        SoftwarePackageInfo software = new SoftwarePackageInfo("");
        if (node.getNodeOSType() == OsType.Linux) {
            execFilePath = String.format(PuppetConst.LINUX_COMMAND_SAVE_FILE_TEMPLATE,
                    node.getNodeID());
            software.setPath(execFilePath);
            uploadFullPath = PuppetOperation.createLinuxUploadFullPath(software, path, false);
        } else {
            execFilePath = String.format(PuppetConst.WINDOWS_COMMAND_SAVE_FILE_TEMPLATE,
                    node.getNodeID());
            software.setPath(execFilePath);
            uploadFullPath = PuppetOperation.createWindowsUploadFullPath(software, path, false);
        }

        LOGGER.info("Step3: generate the content of puppet file.");
        StringBuilder stringContentBuilder = PuppetConfigStrategyFactory
                .createStrategy(node.getNodeOSType())
                .generateExecCommandFileContent(node, command, uploadFullPath);

        String stringContent = stringContentBuilder.toString();

        // Runs after the manifest text is built and before anything is pushed; its
        // InstallException (402013 or 402012) leaves this method before any cleanup runs.
        PuppetCertHelper.exec(node);

        LOGGER.info("Step4: execute the file of puppet.");
        // The timeout goes only to this push; the delete pushes below use the overload without
        // one.
        if (!PuppetOperation.execPuppet(configFilePath, puppetFilePath,
        		stringContent, node, command.getTimeout())) {
            LOGGER.error("Command ({}) execute failed.", command.getCommand());
            // 删除已上传文件
            if (!FileOperation.remove(execFilePath)) {
                LOGGER.warn("File {} delete failed.", execFilePath);
            }
            LOGGER.info("Generate the content of puppet file.");
            String deleteCommand = "";
            if (node.getNodeOSType() == OsType.Linux) {
                deleteCommand = String.format(PuppetConst.DELETE_FILE_COMMAND_TEMPLATE,
                        uploadFullPath);
            } else {
            	deleteCommand = String.format(PuppetConst.WINDOWS_DELETE_FILE_COMMAND_TEMPLATE,
                        uploadFullPath);
            }
            String stringDeleteContent = PuppetOperation.generateDeleteFullFileContent(
                    deleteCommand, node);
            LOGGER.info(stringDeleteContent);
            // Cleanup failures are only logged so that the 402011 below is still thrown.
            if (!PuppetOperation.execPuppet(configFilePath, puppetFilePath,
            		stringDeleteContent, node)) {
                LOGGER.warn("File {} delete failed, continue.", uploadFullPath);
            }
            throw new InstallException(402011);
        }

        LOGGER.info("Generate the content of puppet file.");
        String deleteCommand = "";
        if (node.getNodeOSType() == OsType.Linux) {
            deleteCommand = String.format(PuppetConst.DELETE_FILE_COMMAND_TEMPLATE,
                    uploadFullPath);
        } else {
        	deleteCommand = String.format(PuppetConst.WINDOWS_DELETE_FILE_COMMAND_TEMPLATE,
                    uploadFullPath);
        }
        String stringDeleteContent = PuppetOperation.generateDeleteFullFileContent(
                deleteCommand, node);
        LOGGER.info(stringDeleteContent);
        if (!PuppetOperation.execPuppet(configFilePath, puppetFilePath,
        		stringDeleteContent, node)) {
            LOGGER.warn("File {} delete failed, continue.", uploadFullPath);
        }
        // 删除已上传文件
        if (!FileOperation.remove(execFilePath)) {
            LOGGER.warn("File {} delete failed.", execFilePath);
        }
    }

    /**
     * A null command gives 400002, and one whose check() fails gives 401014.
     */
    private static void checkCommand(CommandInfo command)
            throws InstallException {
        if (null == command) {
            LOGGER.warn("Arguments is illegal.");
            throw new InstallException(400002);
        }
        if (!command.check()) {
            LOGGER.warn("Command is null.");
            throw new InstallException(401014);
        }
    }

}
