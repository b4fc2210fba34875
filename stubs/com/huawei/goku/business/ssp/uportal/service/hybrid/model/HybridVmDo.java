// Stand-in for the platform's hybrid-cloud portal (another server): a hybrid-cloud VM created or
// deleted.
package com.huawei.goku.business.ssp.uportal.service.hybrid.model;

import java.io.Serializable;

/**
 * A hybrid-cloud VM created or deleted.
 */
public class HybridVmDo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String instID;
    private long cloudInfraID;

    public String getInstID()
    {
        return instID;
    }

    public void setInstID(String instID)
    {
        this.instID = instID;
    }

    public long getCloudInfraID()
    {
        return cloudInfraID;
    }

    public void setCloudInfraID(long cloudInfraID)
    {
        this.cloudInfraID = cloudInfraID;
    }
}
