/*
 * Deletes a file, then its parent directory, and turns any failure into InstallException 404006.
 * Null, empty and separator-free paths are rejected before anything is deleted.
 */
package com.misator.ame.installing.software.adapter.impl;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.installing.common.FileOperation;
import com.misator.ame.installing.common.StringUtil;
import com.misator.ame.installing.software.adapter.IRemoveResourceAdapter;

import java.io.File;

import org.wcc.framework.log.AppLogger;

public class PuppetRemoveImpl implements IRemoveResourceAdapter {
    private static final AppLogger LOGGER = AppLogger.getInstance(PuppetRemoveImpl.class);

    @Override
    public void removeResource(String filePath) throws InstallException {
        // check filePath
        // 检查参数合法性
        if (StringUtil.isNullOrEmpty(filePath)) {
            LOGGER.warn("filePath is illegal.");
            throw new InstallException(401001);
        }
        // 目标路径与文件名合法性检查
        if (!filePath.contains(File.separator)) {
            LOGGER.warn("filePath ({}) is illegal.", filePath);
            throw new InstallException(401003);
        }

        String dirPath = new File(filePath).getParent();
        // Because of short-circuiting, the directory is removed only if removing the file
        // succeeded; either failure gives 404006.
        if (!FileOperation.remove(filePath) || !FileOperation.remove(dirPath)) {
            LOGGER.error("{} remove failed.", filePath);
            throw new InstallException(404006);
        }
        return;
    }

}
