// Stand-in for the infrastructure resource manager (another server): a request to register VMs with
// an application.
package com.misator.extern.irm.rpool.vm.model.request;

import java.io.Serializable;
import java.util.List;

/**
 * A request to register VMs with an application; no application id detaches them.
 */
public class RegisterAppVmsRequst implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String appId;
    private String userId;
    private List<String> vmIds;

    public RegisterAppVmsRequst()
    {
    }

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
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
