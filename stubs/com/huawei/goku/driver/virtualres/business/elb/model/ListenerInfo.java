// Stand-in for the platform's infrastructure resource manager (another server): a listener of a
// load balancer.
package com.huawei.goku.driver.virtualres.business.elb.model;

import java.io.Serializable;
import java.util.List;

/**
 * A listener of a load balancer.
 */
public class ListenerInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String lbID;
    private String protocol;
    private int port;
    private int backPort;
    private String status;
    private String statusInDB;
    private List<BindingVM> bindingVM;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getLbID()
    {
        return lbID;
    }

    public void setLbID(String lbID)
    {
        this.lbID = lbID;
    }

    public String getProtocol()
    {
        return protocol;
    }

    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public int getBackPort()
    {
        return backPort;
    }

    public void setBackPort(int backPort)
    {
        this.backPort = backPort;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getStatusInDB()
    {
        return statusInDB;
    }

    public void setStatusInDB(String statusInDB)
    {
        this.statusInDB = statusInDB;
    }

    public List<BindingVM> getBindingVM()
    {
        return bindingVM;
    }

    public void setBindingVM(List<BindingVM> bindingVM)
    {
        this.bindingVM = bindingVM;
    }
}
