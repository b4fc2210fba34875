// Stand-in for the infrastructure resource manager (another server): its port group service,
// working on the state in IrmStore. The port group of each network of the setting irm.networks can
// be described by its id, which is also the id of its network.
package com.misator.extern.irm.rpool.portgroup.service;

import com.misator.extern.irm.rpool.memory.IrmStore;
import com.misator.extern.irm.rpool.memory.IrmStore.Network;
import com.misator.extern.irm.rpool.portgroup.model.request.DescribePortGroupRequest;
import com.misator.extern.irm.rpool.portgroup.model.response.DescribetPortGroupResponse;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.portgroup.model.PortGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The port group service of the infrastructure resource manager, in memory.
 */
public class NetworkServicePortGroupImpl implements NetworkServicePortGroup
{
    public NetworkServicePortGroupImpl()
    {
    }

    @Override
    public DescribetPortGroupResponse describePortGroup(DescribePortGroupRequest request)
        throws ResourceOperationException
    {
        if (request == null)
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "request missing");
        }
        List<PortGroup> found = new ArrayList<PortGroup>(1);
        PortGroup portGroup = getPortGroupById(IrmStore.networkId(request.getId()));
        if (portGroup != null)
        {
            found.add(portGroup);
        }
        DescribetPortGroupResponse response = new DescribetPortGroupResponse();
        response.setPortGroupList(found);
        return response;
    }

    @Override
    public PortGroup getPortGroupById(long id) throws ResourceOperationException
    {
        synchronized (IrmStore.LOCK)
        {
            Network network = IrmStore.networks().get(id);
            return network == null ? null : IrmStore.copy(network.portGroup);
        }
    }
}
