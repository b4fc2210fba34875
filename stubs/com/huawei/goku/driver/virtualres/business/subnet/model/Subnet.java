// Stand-in for the platform's infrastructure resource manager (another server): a subnet of an org
// network.
package com.huawei.goku.driver.virtualres.business.subnet.model;

import java.io.Serializable;

/**
 * A subnet of an org network.
 */
public class Subnet implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String subnetAddr;
    private String mask;
    private String gateway;
    private int dhcpServerType;

    public String getSubnetAddr()
    {
        return subnetAddr;
    }

    public void setSubnetAddr(String subnetAddr)
    {
        this.subnetAddr = subnetAddr;
    }

    public String getMask()
    {
        return mask;
    }

    public void setMask(String mask)
    {
        this.mask = mask;
    }

    public String getGateway()
    {
        return gateway;
    }

    public void setGateway(String gateway)
    {
        this.gateway = gateway;
    }

    public int getDhcpServerType()
    {
        return dhcpServerType;
    }

    public void setDhcpServerType(int dhcpServerType)
    {
        this.dhcpServerType = dhcpServerType;
    }
}
