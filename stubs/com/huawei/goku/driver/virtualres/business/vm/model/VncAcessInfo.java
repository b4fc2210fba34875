// Stand-in for the platform's infrastructure resource manager (another server): the VNC access to a
// VM.
package com.huawei.goku.driver.virtualres.business.vm.model;

import java.io.Serializable;

/**
 * The VNC access to a VM.
 */
public class VncAcessInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String hostip;
    private int vncport;
    private String vncpassword;

    public String getHostip()
    {
        return hostip;
    }

    public void setHostip(String hostip)
    {
        this.hostip = hostip;
    }

    public int getVncport()
    {
        return vncport;
    }

    public void setVncport(int vncport)
    {
        this.vncport = vncport;
    }

    public String getVncpassword()
    {
        return vncpassword;
    }

    public void setVncpassword(String vncpassword)
    {
        this.vncpassword = vncpassword;
    }
}
