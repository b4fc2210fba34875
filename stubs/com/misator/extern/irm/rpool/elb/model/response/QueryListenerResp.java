// Stand-in for the infrastructure resource manager (another server): one listener of a load
// balancer.
package com.misator.extern.irm.rpool.elb.model.response;

import java.io.Serializable;

/**
 * One listener of a load balancer: its protocol, back-end port and states.
 */
public class QueryListenerResp implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String listenerID;
    private String listenerProtocol;
    private int backPort;
    private String status;
    private String statusIdDB;

    public QueryListenerResp()
    {
    }

    public String getListenerID()
    {
        return listenerID;
    }

    public void setListenerID(String listenerID)
    {
        this.listenerID = listenerID;
    }

    public String getListenerProtocol()
    {
        return listenerProtocol;
    }

    public void setListenerProtocol(String listenerProtocol)
    {
        this.listenerProtocol = listenerProtocol;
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

    public String getStatusIdDB()
    {
        return statusIdDB;
    }

    public void setStatusIdDB(String statusIdDB)
    {
        this.statusIdDB = statusIdDB;
    }
}
