// Stand-in for the platform's infrastructure resource manager (another server): a request to unbind
// VMs from load balancer listeners.
package com.huawei.goku.driver.virtualres.business.elb.model.request;

import com.huawei.goku.driver.virtualres.business.elb.model.ListenerInfo;
import java.io.Serializable;
import java.util.List;

/**
 * A request to unbind VMs from load balancer listeners.
 */
public class DeleteVMfromLBReq implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String lbID;
    private List<ListenerInfo> listeners;

    public String getLbID()
    {
        return lbID;
    }

    public void setLbID(String lbID)
    {
        this.lbID = lbID;
    }

    public List<ListenerInfo> getListeners()
    {
        return listeners;
    }

    public void setListeners(List<ListenerInfo> listeners)
    {
        this.listeners = listeners;
    }
}
