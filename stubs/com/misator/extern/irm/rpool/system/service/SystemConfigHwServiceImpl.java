// Stand-in for the infrastructure resource manager (another server): its system configuration
// service. The deployment scenario is the setting irm.deploy.scenario, "noneAllInOne" when unset.
package com.misator.extern.irm.rpool.system.service;

import com.huawei.goku.common.localirm.exception.ResourceOperationException;

import org.wcc.framework.AppProperties;

/**
 * The system configuration service of the infrastructure resource manager, from the settings.
 */
public class SystemConfigHwServiceImpl implements SystemConfigHwService
{
    public SystemConfigHwServiceImpl()
    {
    }

    @Override
    public String getDeployScenarios() throws ResourceOperationException
    {
        return AppProperties.get("irm.deploy.scenario", "noneAllInOne");
    }
}
