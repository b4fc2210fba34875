/*
 * Abstract factory for six adapters: register, remove, command execution, install, uninstall and
 * upload of resources on nodes. Callers get a concrete factory from the static method and then ask
 * it for each adapter they need, so they depend only on the interfaces.
 */
package com.misator.ame.installing.software.adapter.impl;

import com.misator.ame.installing.software.adapter.IExecCommandAdapter;
import com.misator.ame.installing.software.adapter.IInstallResourceAdapter;
import com.misator.ame.installing.software.adapter.IRegisterResourceAdapter;
import com.misator.ame.installing.software.adapter.IRemoveResourceAdapter;
import com.misator.ame.installing.software.adapter.IUninstallResourceAdapter;
import com.misator.ame.installing.software.adapter.IUploadResourceAdapter;

public abstract class AdapterFactory {

    abstract public IRegisterResourceAdapter createRegisterObj();

    abstract public IRemoveResourceAdapter createRemoveObj();

    abstract public IExecCommandAdapter createExecCmdObj();

    abstract public IInstallResourceAdapter createInstallObj();

    abstract public IUninstallResourceAdapter createUninstallObj();

    abstract public IUploadResourceAdapter createUploadObj();

    /**
     * Builds a new Puppet-backed factory on every call; no instance is cached or shared.
     */
    public static AdapterFactory getPupgetAdapterFactory() {
        return new PupgetAdapterFactory();
    }
}
