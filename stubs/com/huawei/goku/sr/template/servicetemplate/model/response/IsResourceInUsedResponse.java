// Stand-in for the platform's service template repository (another server): whether a template uses
// a resource.
package com.huawei.goku.sr.template.servicetemplate.model.response;

import java.io.Serializable;

/**
 * Whether a template uses a resource.
 */
public class IsResourceInUsedResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private boolean used;

    public boolean isUsed()
    {
        return used;
    }

    public void setUsed(boolean used)
    {
        this.used = used;
    }
}
