// Stand-in for the platform's service template repository (another server): the answer to turning
// templates back into drafts.
package com.huawei.goku.sr.template.servicetemplate.model.response;

import java.io.Serializable;

/**
 * The answer to turning templates back into drafts (result 0 on success).
 */
public class UpdateStatusToDraftByResouceIDsResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int result;

    public int getResult()
    {
        return result;
    }

    public void setResult(int result)
    {
        this.result = result;
    }
}
