// Stand-in for the infrastructure resource manager (another server): a request to create a file on
// a PVM.
package com.misator.extern.irm.rpool.pvm.model.request;

import java.io.Serializable;

/**
 * A request to create (or overwrite) a file on a PVM.
 */
public class PVMCreateFileReq implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String filePath;
    private String content;
    private String pvmIp;

    public PVMCreateFileReq()
    {
    }

    public PVMCreateFileReq(String filePath, String content, String pvmIp)
    {
        this.filePath = filePath;
        this.content = content;
        this.pvmIp = pvmIp;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public String getContent()
    {
        return content;
    }

    public String getPvmIp()
    {
        return pvmIp;
    }
}
