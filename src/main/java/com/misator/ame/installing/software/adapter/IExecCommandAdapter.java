package com.misator.ame.installing.software.adapter;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.installing.software.common.CommandInfo;
import com.misator.ame.installing.software.common.NodeInfo;

/**
 * Runs a command on the controller or a node. It returns nothing, so failure is reported only by
 * throwing InstallException.
 */
public interface IExecCommandAdapter {

    /**
     *exec command on controller or node
     *
     * @param nodeInfo
     * @param commandInfo
     * @param destPath
     * @throws InstallException
     */
    public void execCommand(NodeInfo nodeInfo, CommandInfo commandInfo, String destPath) throws InstallException;
}
