/*
 * Validates a SoftwarePackageInfo before use by checking, in order, the object itself, its path,
 * its software ID, its provider and finally that the path exists. The first failing check logs a
 * warning and throws an InstallException with its own code, so a normal return means every check
 * passed.
 */
package com.misator.ame.installing.software.common;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.installing.common.FileOperation;
import com.misator.ame.installing.common.StringUtil;
import com.misator.ame.installing.itfc.model.ProviderType;

import org.wcc.framework.log.AppLogger;

/**
 * Validates software package information
 * 
 */
public class SoftwareChecker {
    private static final AppLogger LOGGER = AppLogger.getInstance(SoftwareChecker.class);

    public static void checkSoftware(SoftwarePackageInfo software) throws InstallException {
        if (null == software) {
            LOGGER.warn("Arguments is illegal.");
            throw new InstallException(400002);
        }

        if (StringUtil.isNullOrEmpty(software.getPath())) {
            LOGGER.warn("registerPath is illegal.");
            throw new InstallException(401001);
        }
        // check software ID , can't be null
        if (StringUtil.isNullOrEmpty(software.getSoftwareID())) {
            LOGGER.warn("softwareID is illegal");
            throw new InstallException(401004);
        }
        // provider cannot be null
        if (software.getProvider() == ProviderType.unknown) {
            LOGGER.warn("provider is null");
            throw new InstallException(401011);
        }
        // The file system is touched only after the field checks pass. A SecurityException from
        // the existence check is rethrown as 404008 with the cause attached.
        try {
            if (!FileOperation.isExist(software.getPath())) {
                LOGGER.warn("{} is not exists.", software.getPath());
                throw new InstallException(404007);
            }
        }
        catch (SecurityException se) {
            LOGGER.warn("File {} access failed.", software.getPath());
            throw new InstallException(404008, se);
        }
    }
}
