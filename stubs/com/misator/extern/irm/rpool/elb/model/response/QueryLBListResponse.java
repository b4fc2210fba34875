// Stand-in for the infrastructure resource manager (another server): the load balancers found.
package com.misator.extern.irm.rpool.elb.model.response;

import com.huawei.goku.driver.virtualres.business.elb.model.LBInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The load balancers found.
 */
public class QueryLBListResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<LBInfo> lbInfos;

    public QueryLBListResponse()
    {
    }

    public List<LBInfo> getLbInfos()
    {
        return lbInfos;
    }

    public void setLbInfos(List<LBInfo> lbInfos)
    {
        this.lbInfos = lbInfos;
    }
}
