/*
 * Holds the VM ID list, resource physical ID, stack ID, user ID and a map of VmResourceBean values
 * for one command. Fields are set only through the full constructor, since there are no setters.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.vmadapter.itfc.model.VmResourceBean;

import java.util.List;
import java.util.Map;

public class CommandParam
{
    private List<String> vmList;
    private String resourcePhyID;
    private String stackID;
    private String userID;
    private Map<String, VmResourceBean> mapRes;

    /**
     * Leaves every field null.
     */
    public CommandParam()
    {
        
    }
    
    
    
    public CommandParam(List<String> vmList, String resourcePhyID, String stackID, String userID,
            Map<String, VmResourceBean> mapRes)
    {
        this.vmList = vmList;
        this.resourcePhyID = resourcePhyID;
        this.stackID = stackID;
        this.userID = userID;
        this.mapRes = mapRes;
    }

    public List<String> getVmList()
    {
        return vmList;
    }

    public String getResourcePhyID()
    {
        return resourcePhyID;
    }

    public String getStackID()
    {
        return stackID;
    }

    public String getUserID()
    {
        return userID;
    }
    
    public Map<String, VmResourceBean> getMapRes()
    {
        return mapRes;
    }

    @Override
    public String toString()
    {
        // userID and mapRes are left out, and each label follows the previous value with no
        // separator, e.g. CommandParam [ stackID=s1vmIDList=[v1]phyID=p1 ].
        StringBuilder builder = new StringBuilder("CommandParam [ ");
        
        builder.append("stackID=").append(stackID);
        builder.append("vmIDList=").append(vmList);
        builder.append("phyID=").append(resourcePhyID);
        
        builder.append(" ]");
        
        return builder.toString();
    }
}
