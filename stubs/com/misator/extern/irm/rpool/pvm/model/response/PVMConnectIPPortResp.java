// Stand-in for the infrastructure resource manager (another server): the answer to a reachability
// test.
package com.misator.extern.irm.rpool.pvm.model.response;

import java.io.Serializable;

/**
 * The answer to a reachability test.
 */
public class PVMConnectIPPortResp implements Serializable
{
    private static final long serialVersionUID = 1L;

    private boolean connect;

    public PVMConnectIPPortResp()
    {
    }

    public PVMConnectIPPortResp(boolean connect)
    {
        this.connect = connect;
    }

    public boolean isConnect()
    {
        return connect;
    }
}
