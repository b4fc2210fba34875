// Stand-in for the infrastructure resource manager (another server): the port groups found.
package com.misator.extern.irm.rpool.portgroup.model.response;

import com.huawei.goku.driver.virtualres.business.portgroup.model.PortGroup;

import java.io.Serializable;
import java.util.List;

/**
 * The port groups found.
 */
public class DescribetPortGroupResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<PortGroup> portGroupList;

    public DescribetPortGroupResponse()
    {
    }

    public List<PortGroup> getPortGroupList()
    {
        return portGroupList;
    }

    public void setPortGroupList(List<PortGroup> portGroupList)
    {
        this.portGroupList = portGroupList;
    }
}
