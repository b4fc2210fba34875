// Stand-in for the infrastructure resource manager (another server): a listing of VMs.
package com.misator.extern.irm.rpool.vm.model.request;

import java.io.Serializable;

/**
 * A listing of VMs, by application name or by VDC, one page from an offset.
 */
public class ListVmInfoRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String filterGroup;
    private String vdcId;
    private int offset;
    private boolean statsAlarm;

    public ListVmInfoRequest()
    {
    }

    public String getFilterGroup()
    {
        return filterGroup;
    }

    public void setFilterGroup(String filterGroup)
    {
        this.filterGroup = filterGroup;
    }

    public String getVdcId()
    {
        return vdcId;
    }

    public void setVdcId(String vdcId)
    {
        this.vdcId = vdcId;
    }

    public int getOffset()
    {
        return offset;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    public void setStatsAlarm(boolean statsAlarm)
    {
        this.statsAlarm = statsAlarm;
    }
}
