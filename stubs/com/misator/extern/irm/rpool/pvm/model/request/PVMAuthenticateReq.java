// Stand-in for the infrastructure resource manager (another server): a request to authenticate a
// node through a PVM.
package com.misator.extern.irm.rpool.pvm.model.request;

import java.io.Serializable;

/**
 * A request to authenticate a node (its configuration agent) through the PVM of its VPC.
 */
public class PVMAuthenticateReq implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String nodeId;
    private String nodeIp;
    private String gmIp;
    private String pvmIp;

    public PVMAuthenticateReq()
    {
    }

    public PVMAuthenticateReq(String nodeId, String nodeIp, String gmIp, String pvmIp)
    {
        this.nodeId = nodeId;
        this.nodeIp = nodeIp;
        this.gmIp = gmIp;
        this.pvmIp = pvmIp;
    }

    public String getNodeId()
    {
        return nodeId;
    }

    public String getNodeIp()
    {
        return nodeIp;
    }

    public String getPvmIp()
    {
        return pvmIp;
    }
}
