// Stand-in for the infrastructure resource manager (another server): its VPC service, working on
// the state in IrmStore. A VPC exists for each VDC that registered an application with port groups.
package com.misator.extern.irm.rpool.vpc.service;

import com.misator.extern.irm.rpool.memory.IrmStore;
import com.misator.extern.irm.rpool.vpc.model.VPC;
import com.misator.extern.irm.rpool.vpc.model.request.QueryVPCRequest;
import com.misator.extern.irm.rpool.vpc.model.response.QueryVPCResponse;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;

import java.util.ArrayList;
import java.util.List;

/**
 * The VPC service of the infrastructure resource manager, in memory.
 */
public class NetworkServiceVPCImpl implements NetworkServiceVPC
{
    public NetworkServiceVPCImpl()
    {
    }

    @Override
    public QueryVPCResponse queryVPC(QueryVPCRequest request) throws ResourceOperationException
    {
        List<VPC> vpcs = new ArrayList<VPC>();
        synchronized (IrmStore.LOCK)
        {
            for (IrmStore.Vpc vpc : IrmStore.VPCS.values())
            {
                if (request.getVdcId() == 0 || String.valueOf(request.getVdcId()).equals(vpc.vdcId))
                {
                    vpcs.add(new VPC(vpc.id));
                }
            }
        }
        QueryVPCResponse response = new QueryVPCResponse();
        response.setVpcList(vpcs);
        return response;
    }
}
