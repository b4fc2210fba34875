// Stand-in for the infrastructure resource manager (another server): the answer to a node
// authentication.
package com.misator.extern.irm.rpool.pvm.model.response;

import java.io.Serializable;

/**
 * The answer to a node authentication.
 */
public class PVMAuthenticateResp implements Serializable
{
    private static final long serialVersionUID = 1L;

    private boolean authSucceed;

    public PVMAuthenticateResp()
    {
    }

    public PVMAuthenticateResp(boolean authSucceed)
    {
        this.authSucceed = authSucceed;
    }

    public boolean isAuthSucceed()
    {
        return authSucceed;
    }
}
