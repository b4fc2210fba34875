// Stand-in for the infrastructure resource manager (another server): the answer to a file creation.
package com.misator.extern.irm.rpool.pvm.model.response;

import java.io.Serializable;

/**
 * The answer to a file creation.
 */
public class PVMCreateFileResp implements Serializable
{
    private static final long serialVersionUID = 1L;

    private boolean success;

    public PVMCreateFileResp()
    {
    }

    public PVMCreateFileResp(boolean success)
    {
        this.success = success;
    }

    public boolean isSuccess()
    {
        return success;
    }
}
