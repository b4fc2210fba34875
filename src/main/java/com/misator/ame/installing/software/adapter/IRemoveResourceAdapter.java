/*
 * Contract for removing a registered resource by its name, failing with InstallException.
 */
package com.misator.ame.installing.software.adapter;

import com.misator.ame.common.exception.InstallException;

/**
 * remove registered resource
 *
 */
public interface IRemoveResourceAdapter {

    public void removeResource(String name) throws InstallException;
}
