// Stand-in for the infrastructure resource manager (another server): its organization network
// service, which describes a network by id.
package com.misator.extern.irm.rpool.orgnetwork.service;

import com.misator.extern.irm.rpool.orgnetwork.model.OrgNetwork;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;

/**
 * The organization network service of the infrastructure resource manager.
 */
public interface NetworkServiceOrgNetwork
{
    /**
     * @return the network, or null when there is none with this id
     */
    OrgNetwork getOrgNetworkByID(long id) throws ResourceOperationException;
}
