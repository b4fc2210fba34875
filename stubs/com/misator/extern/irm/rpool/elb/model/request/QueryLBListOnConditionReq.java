// Stand-in for the infrastructure resource manager (another server): a query for the load balancers
// of a VPC.
package com.misator.extern.irm.rpool.elb.model.request;

import java.io.Serializable;

/**
 * A query for the load balancers of a VPC, one page at a time, optionally by name.
 */
public class QueryLBListOnConditionReq implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long vpcId;
    private String lbNameSearch;
    private int limit;
    private int offset;

    public QueryLBListOnConditionReq()
    {
    }

    public long getVpcId()
    {
        return vpcId;
    }

    public void setVpcId(long vpcId)
    {
        this.vpcId = vpcId;
    }

    public String getLbNameSearch()
    {
        return lbNameSearch;
    }

    public void setLbNameSearch(String lbNameSearch)
    {
        this.lbNameSearch = lbNameSearch;
    }

    public int getLimit()
    {
        return limit;
    }

    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    public int getOffset()
    {
        return offset;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }
}
