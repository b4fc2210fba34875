// Stand-in for the infrastructure resource manager (another server): the kind of an organization
// network.
package com.misator.extern.irm.rpool.orgnetwork.model.types;

/**
 * The kind of an organization network.
 */
public enum OrgNetworkType
{
    EXTERNAL,
    INTERNAL
}
