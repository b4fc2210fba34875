// Stand-in for the infrastructure resource manager (another server): its PVM service, working on
// the state in IrmStore. Each VPC gets its PVM when it is created; the PVM runs, and has a NIC (with
// an address of this machine) on each network of the VPC, the first being its management NIC.
package com.misator.extern.irm.rpool.pvm.service;

import com.misator.extern.irm.rpool.memory.IrmStore;
import com.misator.extern.irm.rpool.memory.IrmStore.Vpc;
import com.misator.extern.irm.rpool.pvm.model.enums.PVMStateEnum;
import com.misator.extern.irm.rpool.pvm.model.request.QueryPVMInVPCReq;
import com.misator.extern.irm.rpool.pvm.model.response.QueryPVMInVPCResp;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;

/**
 * The PVM service of the infrastructure resource manager, in memory.
 */
public class NetworkServicePVMImpl implements NetworkServicePVM
{
    public NetworkServicePVMImpl()
    {
    }

    @Override
    public QueryPVMInVPCResp queryPVMInVPC(QueryPVMInVPCReq request) throws ResourceOperationException
    {
        if (request == null)
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "request missing");
        }
        synchronized (IrmStore.LOCK)
        {
            Vpc vpc = IrmStore.VPCS.get(request.getVpcId());
            if (vpc == null)
            {
                throw IrmStore.error(IrmStore.VPC_NOT_EXIST, "VPC " + request.getVpcId() + " does not exist");
            }
            return new QueryPVMInVPCResp(PVMStateEnum.SUCCESS.toString(), IrmStore.toVmInfo(vpc.pvm));
        }
    }
}
