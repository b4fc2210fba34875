// Stand-in for the infrastructure resource manager (another server): the VPCs found.
package com.misator.extern.irm.rpool.vpc.model.response;

import com.misator.extern.irm.rpool.vpc.model.VPC;

import java.io.Serializable;
import java.util.List;

/**
 * The VPCs found.
 */
public class QueryVPCResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<VPC> vpcList;

    public QueryVPCResponse()
    {
    }

    public List<VPC> getVpcList()
    {
        return vpcList;
    }

    public void setVpcList(List<VPC> vpcList)
    {
        this.vpcList = vpcList;
    }
}
