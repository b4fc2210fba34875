// Stand-in for the platform's infrastructure resource manager (another server): a disk of a VM.
package com.huawei.goku.driver.virtualres.business.vm.model;

import com.huawei.goku.driver.virtualres.business.datastore.constant.DataStoreConstants;
import java.io.Serializable;

/**
 * A disk of a VM.
 */
public class Disk implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String diskName;
    private Integer quantityGB;
    private String allocType;
    private boolean indepDisk;
    private DataStoreConstants.MediaType mediaType;

    public String getDiskName()
    {
        return diskName;
    }

    public void setDiskName(String diskName)
    {
        this.diskName = diskName;
    }

    public Integer getQuantityGB()
    {
        return quantityGB;
    }

    public void setQuantityGB(Integer quantityGB)
    {
        this.quantityGB = quantityGB;
    }

    public String getAllocType()
    {
        return allocType;
    }

    public void setAllocType(String allocType)
    {
        this.allocType = allocType;
    }

    public boolean isIndepDisk()
    {
        return indepDisk;
    }

    public void setIndepDisk(boolean indepDisk)
    {
        this.indepDisk = indepDisk;
    }

    public DataStoreConstants.MediaType getMediaType()
    {
        return mediaType;
    }

    public void setMediaType(DataStoreConstants.MediaType mediaType)
    {
        this.mediaType = mediaType;
    }
}
