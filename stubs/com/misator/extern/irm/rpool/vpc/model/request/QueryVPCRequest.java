// Stand-in for the infrastructure resource manager (another server): a query for the VPCs.
package com.misator.extern.irm.rpool.vpc.model.request;

import java.io.Serializable;

/**
 * A query for the VPCs, of one VDC where its id is set.
 */
public class QueryVPCRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long vdcId;

    public QueryVPCRequest()
    {
    }

    public long getVdcId()
    {
        return vdcId;
    }

    public void setVdcId(long vdcId)
    {
        this.vdcId = vdcId;
    }
}
