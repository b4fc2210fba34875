// Stand-in for the platform's infrastructure resource manager (another server): the kind of an
// internal org network.
package com.huawei.goku.driver.virtualres.business.orgnetwork.model.types;

/**
 * The kind of an internal org network.
 */
public enum OrgInternalNetworkType
{
    ROUTED_SUBNET
}
