/*
 * Validates a software ID and a source file path, then moves the file into the directory named by
 * the register_path setting, under a file named after the ID, and returns the resulting path. A
 * directory as the source, a missing setting, an ID that escapes the directory and an existing
 * entry each stop the call with its own InstallException code before anything moves. A failed move
 * removes any partial target and throws. A failed permission change after a successful move is
 * only logged.
 */
package com.misator.ame.installing.software.adapter.impl;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.installing.common.FileOperation;
import com.misator.ame.installing.common.StringUtil;
import com.misator.ame.installing.software.adapter.IRegisterResourceAdapter;

import java.io.File;
import java.io.IOException;

import org.wcc.framework.AppProperties;
import org.wcc.framework.log.AppLogger;

public class PuppetRegisterImpl implements IRegisterResourceAdapter {
    private static final AppLogger LOGGER = AppLogger.getInstance(PuppetRegisterImpl.class);

    /**
     * Key looked up through AppProperties; there is no default, so a missing entry aborts with
     * 404008.
     */
    private static final String REGISTER_PATH = "register_path";

    @Override
    public String registerResource(String softwareID, String filePath)
            throws InstallException {
        // 检查参数
        if (StringUtil.isNullOrEmpty(filePath)) {
            LOGGER.warn("filePath is illegal.");
            throw new InstallException(401001);
        }
        if (StringUtil.isNullOrEmpty(softwareID)) {
            LOGGER.warn("softwareID is illegal");
            throw new InstallException(401004);
        }
        // 文件路径检查，不能是目录
        try {
            if (FileOperation.isDirectory(filePath)) {
                LOGGER.warn("The argument filePath should not be directory,but {}.", filePath);
                throw new InstallException(401003);
            }
        } catch (SecurityException se) {// java.lang.SecurityException
            LOGGER.warn("{} access failed.", filePath);
            throw new InstallException(404008, se);
        }
        // 获取配置文件中的目标路径
        String registerPath = AppProperties.get(REGISTER_PATH);
        if (null == registerPath) {
            LOGGER.warn("Reading config file failed.");
            throw new InstallException(404008);
        }
        // 拼目标文件路径：目标路径+软件ID
        StringBuilder destPathBuilder = new StringBuilder();
        destPathBuilder.append(registerPath);
        destPathBuilder.append(File.separator);
        destPathBuilder.append(softwareID);
        // Example with "/" as the separator: register_path "/data/reg" and softwareID "abc" give
        // "/data/reg/abc".
        String destPath = destPathBuilder.toString();
        // 目标文件必须位于目标路径之内
        try {
            // The ID comes from the caller and is joined into a path, so it is checked after
            // canonicalization. For example, "../etc" resolves to "/data/etc", which lacks the
            // "/data/reg/" prefix and is rejected with 401004.
            if (!isInsideDirectory(registerPath, destPath)) {
                LOGGER.warn("softwareID ({}) is illegal.", softwareID);
                throw new InstallException(401004);
            }
        } catch (IOException ioe) {
            LOGGER.warn("{} access failed.", destPath);
            throw new InstallException(404008, ioe);
        } catch (SecurityException se) {
            LOGGER.warn("{} access failed.", destPath);
            throw new InstallException(404008, se);
        }
        // 检查目标路径是否存在目标文件
        try {
            // Only one entry per software ID may exist; a second registration of the same ID fails
            // with 401007 instead of overwriting.
            if (FileOperation.isExist(destPath)) {
                LOGGER.warn("{} is reduplicate.",softwareID);
                throw new InstallException(401007);
            }
        } catch (SecurityException se) {
            LOGGER.warn("{} access failed.", destPath);
            throw new InstallException(404008, se);
        }
        // 把文件move到目标路径
        String destFilePath = FileOperation.move(filePath, destPath);
        if (null == destFilePath) {
            // 文件移动失败， 删除残留文件
            if (FileOperation.sysDeleteFile(destPath) != 0) {
                LOGGER.warn("{} delete failed.", destPath);
            }
            LOGGER.warn("{} moving failed.", filePath);
            throw new InstallException(404004);
        }

        // 赋予文件权限
        LOGGER.info("Change {} property.", destFilePath);
        if (!FileOperation.changeFileProperty(destFilePath)) {
            LOGGER.warn("{} change failed.", destFilePath);
        }

        LOGGER.info("The register path is {}.", destFilePath);
        return destFilePath;
    }

    /**
     * getCanonicalPath resolves "." and ".." segments, so the containment test works on the real
     * location. The trailing separator on the prefix keeps "/data/reg2/x" from matching base
     * "/data/reg". The length test rejects a target that is the base itself, for example an ID of
     * ".". An IOException from canonicalization reaches the caller, which maps it to 404008.
     */
    private static boolean isInsideDirectory(String baseDir, String target) throws IOException {
        String basePath = new File(baseDir).getCanonicalPath();
        String targetPath = new File(target).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix) && targetPath.length() > prefix.length();
    }

}
