// Stand-in for the infrastructure resource manager (another server): the answer to an operation on
// several VMs.
package com.misator.extern.irm.rpool.vt.model.common;

import com.huawei.goku.driver.virtualres.business.vt.model.common.IrmResponse;

/**
 * The answer to an asynchronous operation on several VMs: the tasks that report it.
 */
public class IrmBatchAsynOptResponse extends IrmResponse
{
    private static final long serialVersionUID = 1L;

    public IrmBatchAsynOptResponse()
    {
    }
}
