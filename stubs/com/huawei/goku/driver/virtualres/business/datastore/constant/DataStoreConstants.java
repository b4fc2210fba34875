// Stand-in for the platform's infrastructure resource manager (another server): the constants of data stores.
package com.huawei.goku.driver.virtualres.business.datastore.constant;

/**
 * Constants of data stores.
 */
public final class DataStoreConstants
{
    private DataStoreConstants()
    {
    }

    /**
     * The media a disk is placed on.
     */
    public enum MediaType
    {
        SAN_ANY,
        SAN_SSD,
        SAN_SASFC,
        SAN_SATA
    }
}
