// Stand-in for the infrastructure resource manager (another server): a port group that an
// application brings.
package com.misator.extern.irm.rpool.portgroup.model.request;

import com.huawei.goku.driver.virtualres.business.portgroup.model.PortGroup;

import java.io.Serializable;

/**
 * A port group that an application brings: an existing one named by its id, or a new one.
 */
public class CreatePortGroupRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private PortGroup portGroup;

    public CreatePortGroupRequest()
    {
    }

    public PortGroup getPortGroup()
    {
        return portGroup;
    }

    public void setPortGroup(PortGroup portGroup)
    {
        this.portGroup = portGroup;
    }
}
