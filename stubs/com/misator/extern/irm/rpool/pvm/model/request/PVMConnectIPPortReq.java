// Stand-in for the infrastructure resource manager (another server): a request to test an address
// and port from a PVM.
package com.misator.extern.irm.rpool.pvm.model.request;

import java.io.Serializable;

/**
 * A request to test from the PVM of a VPC whether an address and port can be reached.
 */
public class PVMConnectIPPortReq implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String ip;
    private int port;
    private String gmIp;
    private String pvmIp;

    public PVMConnectIPPortReq()
    {
    }

    public PVMConnectIPPortReq(String ip, int port, String gmIp, String pvmIp)
    {
        this.ip = ip;
        this.port = port;
        this.gmIp = gmIp;
        this.pvmIp = pvmIp;
    }

    public String getIp()
    {
        return ip;
    }

    public int getPort()
    {
        return port;
    }

    public String getPvmIp()
    {
        return pvmIp;
    }
}
