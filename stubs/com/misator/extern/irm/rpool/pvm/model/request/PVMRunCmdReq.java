// Stand-in for the infrastructure resource manager (another server): a request to run a command on
// a PVM.
package com.misator.extern.irm.rpool.pvm.model.request;

import java.io.Serializable;

/**
 * A request to run a command on a PVM; the timeout is in seconds, as text.
 */
public class PVMRunCmdReq implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String command;
    private String timeout;
    private String gmIp;
    private String pvmIp;

    public PVMRunCmdReq()
    {
    }

    public PVMRunCmdReq(String command, String timeout, String gmIp, String pvmIp)
    {
        this.command = command;
        this.timeout = timeout;
        this.gmIp = gmIp;
        this.pvmIp = pvmIp;
    }

    public String getCommand()
    {
        return command;
    }

    public String getPvmIp()
    {
        return pvmIp;
    }
}
