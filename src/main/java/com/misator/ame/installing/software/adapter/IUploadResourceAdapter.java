/*
 * Contract for uploading a software package to a destination file path on a node, returning a
 * string or throwing InstallException.
 */
package com.misator.ame.installing.software.adapter;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.installing.software.common.NodeInfo;
import com.misator.ame.installing.software.common.SoftwarePackageInfo;

public interface IUploadResourceAdapter {

    public String uploadResource(NodeInfo nodeInfo, SoftwarePackageInfo softwareInfo, String destFilePath) throws InstallException;
}
