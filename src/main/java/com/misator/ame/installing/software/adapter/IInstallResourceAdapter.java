/*
 * Contract for installing a software package on a node at a destination path; implementations
 * report failure only by throwing InstallException, since the method returns nothing.
 */
package com.misator.ame.installing.software.adapter;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.installing.software.common.NodeInfo;
import com.misator.ame.installing.software.common.SoftwarePackageInfo;

public interface IInstallResourceAdapter {

    /**
     * install resource
     *
     * @param nodeInfo
     * @param softwarePackage
     * @param destPath
     * @throws InstallException
     */
    public void installResource(NodeInfo nodeInfo, SoftwarePackageInfo softwarePackage, String destPath) throws InstallException;
}
