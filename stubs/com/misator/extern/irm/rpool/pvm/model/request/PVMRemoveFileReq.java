// Stand-in for the infrastructure resource manager (another server): a request to remove a file
// from a PVM.
package com.misator.extern.irm.rpool.pvm.model.request;

import java.io.Serializable;

/**
 * A request to remove a file from a PVM.
 */
public class PVMRemoveFileReq implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String filePath;
    private String pvmIp;

    public PVMRemoveFileReq()
    {
    }

    public PVMRemoveFileReq(String filePath, String pvmIp)
    {
        this.filePath = filePath;
        this.pvmIp = pvmIp;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public String getPvmIp()
    {
        return pvmIp;
    }
}
