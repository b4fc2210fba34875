// Stand-in for the platform's infrastructure resource manager (another server): its result codes.
package com.huawei.goku.driver.virtualres.business.vt.model.common;

/**
 * Result codes of the infrastructure resource manager.
 */
public final class ResultCodeIRMOnly
{
    public static final String SUCCESS = "0";

    private ResultCodeIRMOnly()
    {
    }
}
