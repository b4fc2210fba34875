// Stand-in for the infrastructure resource manager (another server): a request to create VMs.
package com.misator.extern.irm.rpool.vm.model.request;

import com.misator.extern.irm.rpool.vm.model.VMPolicyEnum;
import com.misator.extern.irm.rpool.vm.model.VmCreateSpec;
import com.huawei.goku.driver.virtualres.business.vm.model.VmCustomizationSpec;

import java.io.Serializable;
import java.util.List;

/**
 * A request to create VMs from a template for an application.
 */
public class ApplyVmRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String userId;
    private String appId;
    private String tenantId;
    private long masterTaskId;
    private VmCreateSpec vmCreateSpec;
    private VmCustomizationSpec vmCustomSpec;
    private List<String> vmNamePrefixList;
    private int vmNuber;
    private String vmTelmplateId;
    private VMPolicyEnum policy;

    public ApplyVmRequest()
    {
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public String getTenantId()
    {
        return tenantId;
    }

    public void setTenantId(String tenantId)
    {
        this.tenantId = tenantId;
    }

    public long getMasterTaskId()
    {
        return masterTaskId;
    }

    public void setMasterTaskId(long masterTaskId)
    {
        this.masterTaskId = masterTaskId;
    }

    public VmCreateSpec getVmCreateSpec()
    {
        return vmCreateSpec;
    }

    public void setVmCreateSpec(VmCreateSpec vmCreateSpec)
    {
        this.vmCreateSpec = vmCreateSpec;
    }

    public VmCustomizationSpec getVmCustomSpec()
    {
        return vmCustomSpec;
    }

    public void setVmCustomSpec(VmCustomizationSpec vmCustomSpec)
    {
        this.vmCustomSpec = vmCustomSpec;
    }

    public List<String> getVmNameList()
    {
        return vmNamePrefixList;
    }

    public void setVmNamePrefixList(List<String> vmNamePrefixList)
    {
        this.vmNamePrefixList = vmNamePrefixList;
    }

    public int getVmNuber()
    {
        return vmNuber;
    }

    public void setVmNuber(int vmNuber)
    {
        this.vmNuber = vmNuber;
    }

    public String getVmTelmplateId()
    {
        return vmTelmplateId;
    }

    public void setVmTelmplateId(String vmTelmplateId)
    {
        this.vmTelmplateId = vmTelmplateId;
    }

    public void setPolicy(VMPolicyEnum policy)
    {
        this.policy = policy;
    }
}
