package com.misator.ame.installing.itfc;

import com.misator.ame.installing.itfc.request.InstallSoftwareRequest;
import com.misator.ame.installing.itfc.request.RunexecRequest;
import com.misator.ame.installing.itfc.request.UploadSoftwarePackageRequest;
import com.misator.ame.installing.itfc.response.InstallSoftwareResponse;
import com.misator.ame.installing.itfc.response.RunexecResponse;
import com.misator.ame.installing.itfc.response.UploadSoftwarePackageResponse;

/**
 * Software service on the nodes: installs packages, uploads them and runs commands.
 */
public interface ISoftware {

    /**
     * Installs a registered software package on a node.
     *
     * @param request the node and the software to install
     * @return the response, its result 0 when the install was started
     */
    InstallSoftwareResponse installSoftware(InstallSoftwareRequest request);

    /**
     * Uploads a registered software package to a node.
     *
     * @param request the node, the software and the destination path
     * @return the response, its result 0 when the upload was started
     */
    UploadSoftwarePackageResponse uploadSoftwarePackage(UploadSoftwarePackageRequest request);

    /**
     * Runs a command on a node.
     *
     * @param request the node and the command
     * @return the response, its result 0 when the command was started
     */
    RunexecResponse runExec(RunexecRequest request);
}
