// Stand-in for the infrastructure resource manager (another server): its organization network
// service, working on the state in IrmStore. The networks are those of the setting irm.networks;
// each is an internal network, with its port group, of the VPC of the first application's VDC that
// used it.
package com.misator.extern.irm.rpool.orgnetwork.service;

import com.misator.extern.irm.rpool.memory.IrmStore;
import com.misator.extern.irm.rpool.memory.IrmStore.Network;
import com.misator.extern.irm.rpool.orgnetwork.model.OrgNetwork;
import com.misator.extern.irm.rpool.orgnetwork.model.types.OrgNetworkType;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.portgroup.model.PortGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The organization network service of the infrastructure resource manager, in memory.
 */
public class NetworkServiceOrgNetworkImpl implements NetworkServiceOrgNetwork
{
    public NetworkServiceOrgNetworkImpl()
    {
    }

    @Override
    public OrgNetwork getOrgNetworkByID(long id) throws ResourceOperationException
    {
        synchronized (IrmStore.LOCK)
        {
            Network network = IrmStore.networks().get(id);
            if (network == null)
            {
                return null;
            }
            OrgNetwork orgNetwork = new OrgNetwork();
            orgNetwork.setId(network.id);
            orgNetwork.setName(network.portGroup.getPortGroupName());
            orgNetwork.setDescription(network.portGroup.getDescription());
            orgNetwork.setVpcId(network.vpcId);
            orgNetwork.setOrgNetworkType(OrgNetworkType.INTERNAL);
            List<PortGroup> portGroups = new ArrayList<PortGroup>(1);
            portGroups.add(IrmStore.copy(network.portGroup));
            orgNetwork.setPgInfoList(portGroups);
            return orgNetwork;
        }
    }
}
