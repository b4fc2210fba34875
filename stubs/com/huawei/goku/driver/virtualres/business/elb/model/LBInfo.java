// Stand-in for the platform's infrastructure resource manager (another server): a load balancer.
package com.huawei.goku.driver.virtualres.business.elb.model;

import java.io.Serializable;
import java.util.List;

/**
 * A load balancer.
 */
public class LBInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String lbID;
    private String lbName;
    private String status;
    private List<LBParameter> lbParameters;
    private List<ListenerInfo> listeners;
    private SlbVmInfo slbVmInfo;

    public String getLbID()
    {
        return lbID;
    }

    public void setLbID(String lbID)
    {
        this.lbID = lbID;
    }

    public String getLbName()
    {
        return lbName;
    }

    public void setLbName(String lbName)
    {
        this.lbName = lbName;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public List<LBParameter> getLbParameters()
    {
        return lbParameters;
    }

    public void setLbParameters(List<LBParameter> lbParameters)
    {
        this.lbParameters = lbParameters;
    }

    public List<ListenerInfo> getListeners()
    {
        return listeners;
    }

    public void setListeners(List<ListenerInfo> listeners)
    {
        this.listeners = listeners;
    }

    public SlbVmInfo getSlbVmInfo()
    {
        return slbVmInfo;
    }

    public void setSlbVmInfo(SlbVmInfo slbVmInfo)
    {
        this.slbVmInfo = slbVmInfo;
    }
}
