// Stand-in for the platform's infrastructure resource manager (another server): a port group.
package com.huawei.goku.driver.virtualres.business.portgroup.model;

import java.io.Serializable;

/**
 * A port group.
 */
public class PortGroup implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String portGroupName;
    private String description;
    private CreateType type;
    private boolean needAllotGateway;
    private int isDhcpIsolation;
    private int isIpMacBind;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getPortGroupName()
    {
        return portGroupName;
    }

    public void setPortGroupName(String portGroupName)
    {
        this.portGroupName = portGroupName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public CreateType getType()
    {
        return type;
    }

    public void setType(CreateType type)
    {
        this.type = type;
    }

    public boolean isNeedAllotGateway()
    {
        return needAllotGateway;
    }

    public void setNeedAllotGateway(boolean needAllotGateway)
    {
        this.needAllotGateway = needAllotGateway;
    }

    public int getIsDhcpIsolation()
    {
        return isDhcpIsolation;
    }

    public void setIsDhcpIsolation(int isDhcpIsolation)
    {
        this.isDhcpIsolation = isDhcpIsolation;
    }

    public int getIsIpMacBind()
    {
        return isIpMacBind;
    }

    public void setIsIpMacBind(int isIpMacBind)
    {
        this.isIpMacBind = isIpMacBind;
    }

    /**
     * How a port group was created.
     */
    public enum CreateType
    {
        subnet
    }
}
