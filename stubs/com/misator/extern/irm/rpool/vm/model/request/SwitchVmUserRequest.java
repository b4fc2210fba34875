// Stand-in for the infrastructure resource manager (another server): a request to hand VMs to
// another user.
package com.misator.extern.irm.rpool.vm.model.request;

import java.io.Serializable;
import java.util.List;

/**
 * A request to hand VMs from one user to another.
 */
public class SwitchVmUserRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String srcUserID;
    private String desUserId;
    private List<String> vmIds;

    public SwitchVmUserRequest()
    {
    }

    public void setSrcUserID(String srcUserID)
    {
        this.srcUserID = srcUserID;
    }

    public String getDesUserId()
    {
        return desUserId;
    }

    public void setDesUserId(String desUserId)
    {
        this.desUserId = desUserId;
    }

    public List<String> getVmIds()
    {
        return vmIds;
    }

    public void setVmIds(List<String> vmIds)
    {
        this.vmIds = vmIds;
    }
}
