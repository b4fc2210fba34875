// Stand-in for the infrastructure resource manager (another server): its port group service, which
// describes port groups.
package com.misator.extern.irm.rpool.portgroup.service;

import com.misator.extern.irm.rpool.portgroup.model.request.DescribePortGroupRequest;
import com.misator.extern.irm.rpool.portgroup.model.response.DescribetPortGroupResponse;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.portgroup.model.PortGroup;

/**
 * The port group service of the infrastructure resource manager.
 */
public interface NetworkServicePortGroup
{
    DescribetPortGroupResponse describePortGroup(DescribePortGroupRequest request) throws ResourceOperationException;

    /**
     * @return the port group, or null when there is none with this id
     */
    PortGroup getPortGroupById(long id) throws ResourceOperationException;
}
