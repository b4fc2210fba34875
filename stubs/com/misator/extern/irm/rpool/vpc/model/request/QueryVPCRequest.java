// Stand-in for the infrastructure resource manager (another server): a query for the VPCs.
package com.misator.extern.irm.rpool.vpc.model.request;

import java.io.Serializable;

/**
 * A query for the VPCs.
 */
public class QueryVPCRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    public QueryVPCRequest()
    {
    }
}
