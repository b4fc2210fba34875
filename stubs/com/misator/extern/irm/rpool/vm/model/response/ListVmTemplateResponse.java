// Stand-in for the infrastructure resource manager (another server): the VM templates found.
package com.misator.extern.irm.rpool.vm.model.response;

import com.misator.extern.irm.rpool.vm.model.VmTemplate;

import java.io.Serializable;
import java.util.List;

/**
 * The VM templates found.
 */
public class ListVmTemplateResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<VmTemplate> vmTemplates;

    public ListVmTemplateResponse()
    {
    }

    public List<VmTemplate> getVmTemplates()
    {
        return vmTemplates;
    }

    public void setVmTemplates(List<VmTemplate> vmTemplates)
    {
        this.vmTemplates = vmTemplates;
    }
}
