package com.misator.ame.installing.software.adapter;

import com.misator.ame.common.exception.InstallException;

/**
 * Registers a node by its ID and IP, then returns the resource name.
 */
public interface IRegisterResourceAdapter {

    /**
     * register resource by name
     *
     * @param nodeID
     * @param ip
     * @return resource name
     */
    public String registerResource(String nodeID, String ip) throws InstallException;
}
