// Stand-in for the platform's infrastructure resource manager (another server): how a VM is
// stopped.
package com.huawei.goku.driver.virtualres.business.vm.model;

/**
 * How a VM is stopped.
 */
public enum VMOprMode
{
    force
}
