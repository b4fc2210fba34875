// Stand-in for the platform's infrastructure resource manager (another server): the answer to an
// asynchronous VM operation.
package com.huawei.goku.driver.virtualres.business.vm.model.response;

import java.io.Serializable;

/**
 * The answer to an asynchronous VM operation.
 */
public class CommonAsynResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String urn;
    private String taskUri;

    public String getUrn()
    {
        return urn;
    }

    public void setUrn(String urn)
    {
        this.urn = urn;
    }

    public String getTaskUri()
    {
        return taskUri;
    }

    public void setTaskUri(String taskUri)
    {
        this.taskUri = taskUri;
    }
}
