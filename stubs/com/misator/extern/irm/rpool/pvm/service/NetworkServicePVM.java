// Stand-in for the infrastructure resource manager (another server): its PVM service, which tells
// which PVM (the command runner of a VPC) serves a VPC.
package com.misator.extern.irm.rpool.pvm.service;

import com.misator.extern.irm.rpool.pvm.model.request.QueryPVMInVPCReq;
import com.misator.extern.irm.rpool.pvm.model.response.QueryPVMInVPCResp;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;

/**
 * The PVM service of the infrastructure resource manager.
 */
public interface NetworkServicePVM
{
    QueryPVMInVPCResp queryPVMInVPC(QueryPVMInVPCReq request) throws ResourceOperationException;
}
