// Stand-in for the infrastructure resource manager (another server): a query for the PVM of a VPC.
package com.misator.extern.irm.rpool.pvm.model.request;

import java.io.Serializable;

/**
 * A query for the PVM of a VPC.
 */
public class QueryPVMInVPCReq implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long vpcId;

    public QueryPVMInVPCReq()
    {
    }

    public QueryPVMInVPCReq(long vpcId)
    {
        this.vpcId = vpcId;
    }

    public long getVpcId()
    {
        return vpcId;
    }
}
