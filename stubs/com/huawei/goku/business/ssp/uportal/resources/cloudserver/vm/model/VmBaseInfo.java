// Stand-in for the platform's hybrid-cloud portal (another server): a hybrid-cloud VM as listed.
package com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model;

import java.io.Serializable;

/**
 * A hybrid-cloud VM as listed.
 */
public class VmBaseInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String status;
    private String tag;
    private String domainId;
    private String osVersion;
    private String createTime;
    private VmSpecBaseInfo vmSpecInfo;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public String getDomainId()
    {
        return domainId;
    }

    public void setDomainId(String domainId)
    {
        this.domainId = domainId;
    }

    public String getOsVersion()
    {
        return osVersion;
    }

    public void setOsVersion(String osVersion)
    {
        this.osVersion = osVersion;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public VmSpecBaseInfo getVmSpecInfo()
    {
        return vmSpecInfo;
    }

    public void setVmSpecInfo(VmSpecBaseInfo vmSpecInfo)
    {
        this.vmSpecInfo = vmSpecInfo;
    }
}
