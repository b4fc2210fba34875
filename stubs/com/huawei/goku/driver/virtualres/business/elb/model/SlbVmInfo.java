// Stand-in for the platform's infrastructure resource manager (another server): the VM that carries
// a load balancer.
package com.huawei.goku.driver.virtualres.business.elb.model;

import java.io.Serializable;

/**
 * The VM that carries a load balancer.
 */
public class SlbVmInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String extIP;
    private String extNetworkID;
    private String intNetworkID;

    public String getExtIP()
    {
        return extIP;
    }

    public void setExtIP(String extIP)
    {
        this.extIP = extIP;
    }

    public String getExtNetworkID()
    {
        return extNetworkID;
    }

    public void setExtNetworkID(String extNetworkID)
    {
        this.extNetworkID = extNetworkID;
    }

    public String getIntNetworkID()
    {
        return intNetworkID;
    }

    public void setIntNetworkID(String intNetworkID)
    {
        this.intNetworkID = intNetworkID;
    }
}
