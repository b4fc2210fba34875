// Stand-in for the platform's hybrid-cloud portal (another server): a NIC of a hybrid-cloud VM.
package com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model;

import java.io.Serializable;

/**
 * A NIC of a hybrid-cloud VM.
 */
public class NicBaseInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String ip;
    private String mac;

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
}
