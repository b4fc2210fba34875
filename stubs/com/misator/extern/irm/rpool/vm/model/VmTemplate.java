// Stand-in for the infrastructure resource manager (another server): a VM template.
package com.misator.extern.irm.rpool.vm.model;

import java.io.Serializable;

/**
 * A VM template.
 */
public class VmTemplate implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;

    public VmTemplate()
    {
    }

    public VmTemplate(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }
}
