// Stand-in for the infrastructure resource manager (another server): a query for load balancers by
// id.
package com.misator.extern.irm.rpool.elb.model.request;

import java.io.Serializable;
import java.util.List;

/**
 * A query for load balancers by id.
 */
public class QueryLBListRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<String> vsaLbIDs;

    public QueryLBListRequest()
    {
    }

    public List<String> getVsaLbIDs()
    {
        return vsaLbIDs;
    }

    public void setVsaLbIDs(List<String> vsaLbIDs)
    {
        this.vsaLbIDs = vsaLbIDs;
    }
}
