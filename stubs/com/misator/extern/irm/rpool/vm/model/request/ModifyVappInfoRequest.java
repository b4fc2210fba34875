// Stand-in for the infrastructure resource manager (another server): a request to rename an
// application.
package com.misator.extern.irm.rpool.vm.model.request;

import java.io.Serializable;

/**
 * A request to rename an application (a vApp), named by its rid.
 */
public class ModifyVappInfoRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String rid;
    private String name;

    public ModifyVappInfoRequest()
    {
    }

    public String getRid()
    {
        return rid;
    }

    public void setRid(String rid)
    {
        this.rid = rid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
