// Stand-in for the platform's infrastructure resource manager (another server): the kind of network
// a NIC is on.
package com.huawei.goku.driver.virtualres.business.orgnetwork.model.types;

/**
 * The kind of network a NIC is on.
 */
public enum NetworkTypeForNic
{
    ORG_EXTERNAL,
    ROUTED_NETWORK
}
