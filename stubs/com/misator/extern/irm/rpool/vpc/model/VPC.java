// Stand-in for the infrastructure resource manager (another server): a VPC.
package com.misator.extern.irm.rpool.vpc.model;

import java.io.Serializable;

/**
 * A VPC.
 */
public class VPC implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long vpcId;

    public VPC()
    {
    }

    public VPC(long vpcId)
    {
        this.vpcId = vpcId;
    }

    public long getVpcId()
    {
        return vpcId;
    }
}
