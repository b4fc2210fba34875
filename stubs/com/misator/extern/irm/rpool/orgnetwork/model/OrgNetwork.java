// Stand-in for the infrastructure resource manager (another server): an organization network.
package com.misator.extern.irm.rpool.orgnetwork.model;

import com.misator.extern.irm.rpool.orgnetwork.model.types.OrgNetworkType;
import com.huawei.goku.driver.virtualres.business.orgnetwork.model.types.OrgInternalNetworkType;
import com.huawei.goku.driver.virtualres.business.portgroup.model.PortGroup;
import com.huawei.goku.driver.virtualres.business.subnet.model.Subnet;

import java.io.Serializable;
import java.util.List;

/**
 * An organization network: its port groups, its VPC and its subnets.
 */
public class OrgNetwork implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String description;
    private long vpcId;
    private int vlanId;
    private OrgNetworkType orgNetworkType;
    private OrgInternalNetworkType networkType;
    private String exNetworkName;
    private String dvsHypervisorType;
    private Subnet subnetInfo;
    private Subnet ipv6Subnet;
    private List<PortGroup> pgInfoList;

    public OrgNetwork()
    {
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public long getVpcId()
    {
        return vpcId;
    }

    public void setVpcId(long vpcId)
    {
        this.vpcId = vpcId;
    }

    public int getVlanId()
    {
        return vlanId;
    }

    public void setVlanId(int vlanId)
    {
        this.vlanId = vlanId;
    }

    public OrgNetworkType getOrgNetworkType()
    {
        return orgNetworkType;
    }

    public void setOrgNetworkType(OrgNetworkType orgNetworkType)
    {
        this.orgNetworkType = orgNetworkType;
    }

    public OrgInternalNetworkType getNetworkType()
    {
        return networkType;
    }

    public void setNetworkType(OrgInternalNetworkType networkType)
    {
        this.networkType = networkType;
    }

    public String getExNetworkName()
    {
        return exNetworkName;
    }

    public void setExNetworkName(String exNetworkName)
    {
        this.exNetworkName = exNetworkName;
    }

    public String getDvsHypervisorType()
    {
        return dvsHypervisorType;
    }

    public void setDvsHypervisorType(String dvsHypervisorType)
    {
        this.dvsHypervisorType = dvsHypervisorType;
    }

    public Subnet getSubnetInfo()
    {
        return subnetInfo;
    }

    public void setSubnetInfo(Subnet subnetInfo)
    {
        this.subnetInfo = subnetInfo;
    }

    public Subnet getIpv6Subnet()
    {
        return ipv6Subnet;
    }

    public void setIpv6Subnet(Subnet ipv6Subnet)
    {
        this.ipv6Subnet = ipv6Subnet;
    }

    public List<PortGroup> getPgInfoList()
    {
        return pgInfoList;
    }

    public void setPgInfoList(List<PortGroup> pgInfoList)
    {
        this.pgInfoList = pgInfoList;
    }
}
