// Stand-in for the platform's infrastructure resource manager (another server): a VM.
package com.huawei.goku.driver.virtualres.business.vm.model;

import java.io.Serializable;

/**
 * A VM.
 */
public class VmInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String rid;
    private String vmVisibleId;
    private String name;
    private String description;
    private VmStatus status;
    private String statusStr;
    private long hypervisorId;
    private String dc;
    private String hostUrn;
    private String location;
    private String uri;
    private String zone;
    private String resourcepool;
    private String vmType;
    private String cdRomStatus;
    private String osStatusStr;
    private String pvDriverStatus;
    private String toolInstallStatus;
    private String cpuUsageRate;
    private String memUsageRate;
    private int cpuUsed;
    private int memUsed;
    private String vappName;
    private String tag;
    private String domainId;
    private String creatTime;
    private OsInfo os;
    private VmConfig vmConfig;
    private VncAcessInfo vncAcessInfo;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getRid()
    {
        return rid;
    }

    public void setRid(String rid)
    {
        this.rid = rid;
    }

    public String getVmVisibleId()
    {
        return vmVisibleId;
    }

    public void setVmVisibleId(String vmVisibleId)
    {
        this.vmVisibleId = vmVisibleId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public VmStatus getStatus()
    {
        return status;
    }

    public void setStatus(VmStatus status)
    {
        this.status = status;
    }

    public String getStatusStr()
    {
        return statusStr;
    }

    public void setStatusStr(String statusStr)
    {
        this.statusStr = statusStr;
    }

    public long getHypervisorId()
    {
        return hypervisorId;
    }

    public void setHypervisorId(long hypervisorId)
    {
        this.hypervisorId = hypervisorId;
    }

    public String getDc()
    {
        return dc;
    }

    public void setDc(String dc)
    {
        this.dc = dc;
    }

    public String getHostUrn()
    {
        return hostUrn;
    }

    public void setHostUrn(String hostUrn)
    {
        this.hostUrn = hostUrn;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public String getUri()
    {
        return uri;
    }

    public void setUri(String uri)
    {
        this.uri = uri;
    }

    public String getZone()
    {
        return zone;
    }

    public void setZone(String zone)
    {
        this.zone = zone;
    }

    public String getResourcepool()
    {
        return resourcepool;
    }

    public void setResourcepool(String resourcepool)
    {
        this.resourcepool = resourcepool;
    }

    public String getVmType()
    {
        return vmType;
    }

    public void setVmType(String vmType)
    {
        this.vmType = vmType;
    }

    public String getCdRomStatus()
    {
        return cdRomStatus;
    }

    public void setCdRomStatus(String cdRomStatus)
    {
        this.cdRomStatus = cdRomStatus;
    }

    public String getOsStatusStr()
    {
        return osStatusStr;
    }

    public void setOsStatusStr(String osStatusStr)
    {
        this.osStatusStr = osStatusStr;
    }

    public String getPvDriverStatus()
    {
        return pvDriverStatus;
    }

    public void setPvDriverStatus(String pvDriverStatus)
    {
        this.pvDriverStatus = pvDriverStatus;
    }

    public String getToolInstallStatus()
    {
        return toolInstallStatus;
    }

    public void setToolInstallStatus(String toolInstallStatus)
    {
        this.toolInstallStatus = toolInstallStatus;
    }

    public String getCpuUsageRate()
    {
        return cpuUsageRate;
    }

    public void setCpuUsageRate(String cpuUsageRate)
    {
        this.cpuUsageRate = cpuUsageRate;
    }

    public String getMemUsageRate()
    {
        return memUsageRate;
    }

    public void setMemUsageRate(String memUsageRate)
    {
        this.memUsageRate = memUsageRate;
    }

    public int getCpuUsed()
    {
        return cpuUsed;
    }

    public void setCpuUsed(int cpuUsed)
    {
        this.cpuUsed = cpuUsed;
    }

    public int getMemUsed()
    {
        return memUsed;
    }

    public void setMemUsed(int memUsed)
    {
        this.memUsed = memUsed;
    }

    public String getVappName()
    {
        return vappName;
    }

    public void setVappName(String vappName)
    {
        this.vappName = vappName;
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

    public String getCreatTime()
    {
        return creatTime;
    }

    public void setCreatTime(String creatTime)
    {
        this.creatTime = creatTime;
    }

    public OsInfo getOs()
    {
        return os;
    }

    public void setOs(OsInfo os)
    {
        this.os = os;
    }

    public VmConfig getVmConfig()
    {
        return vmConfig;
    }

    public void setVmConfig(VmConfig vmConfig)
    {
        this.vmConfig = vmConfig;
    }

    public VncAcessInfo getVncAcessInfo()
    {
        return vncAcessInfo;
    }

    public void setVncAcessInfo(VncAcessInfo vncAcessInfo)
    {
        this.vncAcessInfo = vncAcessInfo;
    }
}
