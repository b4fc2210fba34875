// Stand-in for the infrastructure resource manager (another server): its system configuration
// service, which tells how the platform is deployed.
package com.misator.extern.irm.rpool.system.service;

import com.huawei.goku.common.localirm.exception.ResourceOperationException;

/**
 * The system configuration service of the infrastructure resource manager.
 */
public interface SystemConfigHwService
{
    /**
     * @return the deployment scenario, "noneAllInOne" when the platform's parts run apart
     */
    String getDeployScenarios() throws ResourceOperationException;
}
