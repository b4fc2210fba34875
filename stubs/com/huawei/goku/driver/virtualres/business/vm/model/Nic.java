// Stand-in for the platform's infrastructure resource manager (another server): a NIC of a VM.
package com.huawei.goku.driver.virtualres.business.vm.model;

import com.huawei.goku.driver.virtualres.business.orgnetwork.model.types.NetworkTypeForNic;
import java.io.Serializable;

/**
 * A NIC of a VM.
 */
public class Nic implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String ip;
    private String mac;
    private String networkid;
    private long networkIdUsedByNic;
    private NetworkTypeForNic networkType;
    private String portGroupId;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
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

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public String getMac()
    {
        return mac;
    }

    public void setMac(String mac)
    {
        this.mac = mac;
    }

    public String getNetworkid()
    {
        return networkid;
    }

    public void setNetworkid(String networkid)
    {
        this.networkid = networkid;
    }

    public long getNetworkIdUsedByNic()
    {
        return networkIdUsedByNic;
    }

    public void setNetworkIdUsedByNic(long networkIdUsedByNic)
    {
        this.networkIdUsedByNic = networkIdUsedByNic;
    }

    public NetworkTypeForNic getNetworkType()
    {
        return networkType;
    }

    public void setNetworkType(NetworkTypeForNic networkType)
    {
        this.networkType = networkType;
    }

    public String getPortGroupId()
    {
        return portGroupId;
    }

    public void setPortGroupId(String portGroupId)
    {
        this.portGroupId = portGroupId;
    }
}
