// Stand-in for the platform's infrastructure resource manager (another server): a VM bound to a
// load balancer listener.
package com.huawei.goku.driver.virtualres.business.elb.model;

import java.io.Serializable;

/**
 * A VM bound to a load balancer listener.
 */
public class BindingVM implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String lbID;
    private String listenerID;
    private String vmID;
    private String vmInstanceId;
    private String vmIP;
    private int servicePort;
    private int weight;

    public String getLbID()
    {
        return lbID;
    }

    public void setLbID(String lbID)
    {
        this.lbID = lbID;
    }

    public String getListenerID()
    {
        return listenerID;
    }

    public void setListenerID(String listenerID)
    {
        this.listenerID = listenerID;
    }

    public String getVmID()
    {
        return vmID;
    }

    public void setVmID(String vmID)
    {
        this.vmID = vmID;
    }

    public String getVmInstanceId()
    {
        return vmInstanceId;
    }

    public void setVmInstanceId(String vmInstanceId)
    {
        this.vmInstanceId = vmInstanceId;
    }

    public String getVmIP()
    {
        return vmIP;
    }

    public void setVmIP(String vmIP)
    {
        this.vmIP = vmIP;
    }

    public int getServicePort()
    {
        return servicePort;
    }

    public void setServicePort(int servicePort)
    {
        this.servicePort = servicePort;
    }

    public int getWeight()
    {
        return weight;
    }

    public void setWeight(int weight)
    {
        this.weight = weight;
    }
}
