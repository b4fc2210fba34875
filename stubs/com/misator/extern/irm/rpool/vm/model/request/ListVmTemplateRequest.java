// Stand-in for the infrastructure resource manager (another server): a query for VM templates.
package com.misator.extern.irm.rpool.vm.model.request;

import java.io.Serializable;

/**
 * A query for VM templates, all or one by id.
 */
public class ListVmTemplateRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String vmTemplateId;

    public ListVmTemplateRequest()
    {
    }

    public String getVmTemplateId()
    {
        return vmTemplateId;
    }

    public void setVmTemplateId(String vmTemplateId)
    {
        this.vmTemplateId = vmTemplateId;
    }
}
