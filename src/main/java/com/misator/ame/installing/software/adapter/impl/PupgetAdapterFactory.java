/*
 * Concrete factory handed out by AdapterFactory.getPupgetAdapterFactory. Each create method builds
 * a new Puppet-specific implementation of the matching adapter interface, so repeated calls never
 * share an adapter instance. The class is package-private, so code outside this package reaches it
 * only through the abstract factory and works with the adapter interfaces alone.
 */
package com.misator.ame.installing.software.adapter.impl;

import com.misator.ame.installing.software.adapter.IExecCommandAdapter;
import com.misator.ame.installing.software.adapter.IInstallResourceAdapter;
import com.misator.ame.installing.software.adapter.IRegisterResourceAdapter;
import com.misator.ame.installing.software.adapter.IRemoveResourceAdapter;
import com.misator.ame.installing.software.adapter.IUninstallResourceAdapter;
import com.misator.ame.installing.software.adapter.IUploadResourceAdapter;

class PupgetAdapterFactory extends AdapterFactory {
    @Override
    public IRegisterResourceAdapter createRegisterObj() {
        return new PuppetRegisterImpl();
    }

    @Override
    public IRemoveResourceAdapter createRemoveObj() {
        return new PuppetRemoveImpl();
    }

    @Override
    public IExecCommandAdapter createExecCmdObj() {
        return new PuppetExecCommandImpl();
    }

    @Override
    public IInstallResourceAdapter createInstallObj() {
        return new PuppetInstallImpl();
    }

    @Override
    public IUninstallResourceAdapter createUninstallObj() {
        return new PuppetUninstallImpl();
    }

    @Override
    public IUploadResourceAdapter createUploadObj() {
        return new PuppetUploadImpl();
    }
}
