// Stand-in for the infrastructure resource manager (another server): a request to remove an
// application.
package com.misator.extern.irm.rpool.vm.model.request;

import java.io.Serializable;

/**
 * A request to remove an application (a vApp).
 */
public class RemoveAppRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String vappId;

    public RemoveAppRequest()
    {
    }

    public String getVappId()
    {
        return vappId;
    }

    public void setVappId(String vappId)
    {
        this.vappId = vappId;
    }
}
