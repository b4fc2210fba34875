/*
 * Contract for uninstalling a software package from a node, given a destination path; a failure
 * surfaces only as InstallException, since the method returns nothing.
 */
package com.misator.ame.installing.software.adapter;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.installing.software.common.NodeInfo;
import com.misator.ame.installing.software.common.SoftwarePackageInfo;

public interface IUninstallResourceAdapter {

    /**
     * uninstall resource
     *
     * @param nodeInfo
     * @param softwarePackage
     * @param destPath
     * @throws InstallException
     */
    public void uninstallResource(NodeInfo nodeInfo, SoftwarePackageInfo softwarePackage, String destPath) throws InstallException;
}
