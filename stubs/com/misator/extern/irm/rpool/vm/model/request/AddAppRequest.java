// Stand-in for the infrastructure resource manager (another server): a request to register an
// application.
package com.misator.extern.irm.rpool.vm.model.request;

import com.misator.extern.irm.rpool.portgroup.model.request.CreatePortGroupRequest;

import java.io.Serializable;
import java.util.List;

/**
 * A request to register an application (a vApp) with its port groups and planned VMs.
 */
public class AddAppRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    private String tenantID;
    private String privilegeId;
    private String vdcId;
    private List<CreatePortGroupRequest> portgroupList;
    private List<ApplyVmRequest> vmlist;

    public AddAppRequest()
    {
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getTenantID()
    {
        return tenantID;
    }

    public void setTenantID(String tenantID)
    {
        this.tenantID = tenantID;
    }

    public String getPrivilegeId()
    {
        return privilegeId;
    }

    public void setPrivilegeId(String privilegeId)
    {
        this.privilegeId = privilegeId;
    }

    public String getVdcId()
    {
        return vdcId;
    }

    public void setVdcId(String vdcId)
    {
        this.vdcId = vdcId;
    }

    public List<CreatePortGroupRequest> getPortgroupList()
    {
        return portgroupList;
    }

    public void setPortgroupList(List<CreatePortGroupRequest> portgroupList)
    {
        this.portgroupList = portgroupList;
    }

    public void setVmlist(List<ApplyVmRequest> vmlist)
    {
        this.vmlist = vmlist;
    }
}
