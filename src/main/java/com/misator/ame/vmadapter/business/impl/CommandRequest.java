/*
 * Read-only holder of a VM's ID, node ID, node IP and OS type, with no setters.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.installing.itfc.model.OsType;

public class CommandRequest
{
    private OsType osType;
    
    private String vmNodeID;
    
    private String vmNodeIP;
    
    private String vmID;
    
    public CommandRequest()
    {
        
    }
    
    
    /**
     * Arguments come in the order VM ID, node ID, node IP, OS type, which differs from the field
     * order. The no-argument constructor leaves all four null.
     */
    public CommandRequest(String vmID,String vmNodeID, String vmNodeIP, OsType osType)
    {
        this.vmID = vmID;
        this.vmNodeID = vmNodeID;
        this.vmNodeIP = vmNodeIP;
        this.osType = osType;
    }

    public String getVmNodeID()
    {
        return vmNodeID;
    }
    
    public String getVmNodeIP()
    {
        return vmNodeIP;
    }
    
    public OsType getOsType()
    {
        return osType;
    }
    
    public String getVmID()
    {
        return vmID;
    }
}
