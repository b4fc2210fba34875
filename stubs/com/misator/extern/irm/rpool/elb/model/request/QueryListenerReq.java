// Stand-in for the infrastructure resource manager (another server): a query for one listener of a
// load balancer.
package com.misator.extern.irm.rpool.elb.model.request;

import java.io.Serializable;

/**
 * A query for one listener of a load balancer.
 */
public class QueryListenerReq implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String lbID;
    private String listenerID;

    public QueryListenerReq()
    {
    }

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
}
