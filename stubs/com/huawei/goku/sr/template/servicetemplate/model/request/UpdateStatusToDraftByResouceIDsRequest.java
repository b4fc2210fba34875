// Stand-in for the platform's service template repository (another server): a request to turn the
// templates that use some resources back into drafts.
package com.huawei.goku.sr.template.servicetemplate.model.request;

import java.io.Serializable;
import java.util.List;

/**
 * A request to turn the templates that use some resources back into drafts.
 */
public class UpdateStatusToDraftByResouceIDsRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<String> resourceIDs;

    public UpdateStatusToDraftByResouceIDsRequest()
    {
    }

    public UpdateStatusToDraftByResouceIDsRequest(List<String> resourceIDs)
    {
        this.resourceIDs = resourceIDs;
    }

    public List<String> getResourceIDs()
    {
        return resourceIDs;
    }

    public void setResourceIDs(List<String> resourceIDs)
    {
        this.resourceIDs = resourceIDs;
    }
}
