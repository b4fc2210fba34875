// Stand-in for the infrastructure resource manager (another server): its VPC service, which lists
// the VPCs.
package com.misator.extern.irm.rpool.vpc.service;

import com.misator.extern.irm.rpool.vpc.model.request.QueryVPCRequest;
import com.misator.extern.irm.rpool.vpc.model.response.QueryVPCResponse;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;

/**
 * The VPC service of the infrastructure resource manager.
 */
public interface NetworkServiceVPC
{
    QueryVPCResponse queryVPC(QueryVPCRequest request) throws ResourceOperationException;
}
