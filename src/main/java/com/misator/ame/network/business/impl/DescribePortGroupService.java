/*
 * Turns a stored port group record into descriptions for a stack. The record is read from the port
 * group table through the inherited accessor, and its instance ID is then used to query the remote
 * network services. describe builds a three-attribute view from the remote port group.
 * getResourceTopoInfo fetches the organisation network, renders it as a JSON node keyed by the
 * record's resource key, and updates the caller's key set, ID map and connection array as side
 * effects. getResourceByKey lists matching table rows without any remote call, and remote or
 * database failures are rethrown as StackException.
 */
package com.misator.ame.network.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.service.ResourceDBUpdateUtils;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResAttribute;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;
import com.misator.ame.deployment.itfc.model.ResourceAttribute;
import com.misator.ame.network.business.model.AssembledSubnetInfo;
import com.misator.ame.network.business.model.DHCPServerType;
import com.misator.ame.network.repository.db.model.PortGroupBean;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.user.business.model.UserInfo;
import com.misator.extern.irm.rpool.orgnetwork.model.OrgNetwork;
import com.misator.extern.irm.rpool.orgnetwork.model.types.OrgNetworkType;
import com.misator.extern.irm.rpool.orgnetwork.service.NetworkServiceOrgNetwork;
import com.misator.extern.irm.rpool.portgroup.model.request.DescribePortGroupRequest;
import com.misator.extern.irm.rpool.portgroup.model.response.DescribetPortGroupResponse;
import com.misator.extern.irm.rpool.portgroup.service.NetworkServicePortGroup;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.orgnetwork.model.types.OrgInternalNetworkType;
import com.huawei.goku.driver.virtualres.business.portgroup.model.PortGroup;
import com.huawei.goku.driver.virtualres.business.subnet.model.Subnet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;

public class DescribePortGroupService extends PortGroupCommonService {

    private AppLogger LOGGER = AppLogger.getInstance(DescribePortGroupService.class);

    /**
     * Hypervisor type for which convertToJson reports the DHCP isolation and IP-MAC binding flags
     * as -1.
     */
    private static final String VMWARE = "VMware";

    /**
     * Validates the environment and its user before any lookup, so a missing environment or user
     * ID fails with StackException even when the resource does not exist. Name, NetworkID and
     * Description come from the remote port group, not from the table row; null is returned when
     * either the row or the remote port group is absent.
     */
    public StackResAttribute describe(String resourcePhyID, StackEnvironment stackEnv) throws StackException {
        if (null == stackEnv) {
            LOGGER.error("stackEnv is null!");
            throw new StackException(5100003);
        }
        UserInfo user = stackEnv.getUserInfo();
        checkUserInfo(user);
        
        //查表获得记录
        PortGroupBean portGroupBean = select(resourcePhyID);
        // A missing row is not an error here: callers receive null rather than an exception.
        if(portGroupBean == null) {
            LOGGER.debug("Can not find portGroup, resourceId = {}", resourcePhyID);
            return null;
        }
        
        // The environment's stack ID is passed as the second argument, which getPortGroup sets as
        // the request's user ID.
        PortGroup groupData = getPortGroup(portGroupBean.getPortGroupInstanceId(), stackEnv.getStackId());
        if(groupData == null) {
            return null;
        }
        StackResAttribute info = new StackResAttribute();
        List<ResourceAttribute> attrs = new ArrayList<ResourceAttribute>();
        
        attrs.add(new ResourceAttribute("Name", groupData.getPortGroupName(), "String"));
        attrs.add(new ResourceAttribute("NetworkID", groupData.getId(), "String"));
        attrs.add(new ResourceAttribute("Description", groupData.getDescription(), "String"));
        
        info.setAttributes(attrs);
        return info;
    }

    /**
     * Returns null without a remote call when the ID is null or empty. Otherwise asks the port
     * group service for that one ID and returns only the first entry of the returned list; a null
     * response or empty list also gives null. Every exception from the call, including
     * ResourceOperationException whose code is logged, is rethrown as StackException 5100003 with
     * the cause attached.
     */
    private PortGroup getPortGroup(String groupID, String userId) throws StackException {
        if (StringHelper.isNullOrEmpty(groupID)) {
            return null;
        }
        NetworkServicePortGroup ps;
        DescribePortGroupRequest req;
        DescribetPortGroupResponse res=null;
        List<PortGroup> groups;
        ps = (NetworkServicePortGroup) ServiceProxyFactory.lookup(NetworkServicePortGroup.class);

        req = new DescribePortGroupRequest();
        req.setId(groupID);
        req.setUserId(userId);
        try {
            res = ps.describePortGroup(req);
        } catch (ResourceOperationException e) {
            String retCode = e.getCode();
            LOGGER.error("Call IRM describePortGroup failed:{}", retCode);
            throw new StackException(5100003, "Call IRM describePortGroup exception", e);
        } catch (Exception e) {
            LOGGER.error("Call IRM describePortGroup failed", e);
            throw new StackException(5100003, "Call IRM describePortGroup exception", e);
        }
        if (res != null) {
            groups = res.getPortGroupList();
            if(StringHelper.isNullOrEmpty(groups)) {
                return null;
            } else {
                return groups.get(0);
            }
        } else {
            return null;
        }
    }

    /**
     * Only stackId is mandatory; resourceId, resourceKey and resourceName go to the accessor
     * unchanged, and the rows are converted with the fixed type GM::Network.
     */
    public List<StackResourceInfo> getResourceByKey(String stackId, String resourceId, String resourceKey,
        String resourceName) throws StackException {

        LOGGER.debug("[AME]getResourceByKey: stackId={}, resourceId={}, resourceKey={}", stackId, resourceId,
            resourceKey);

        if (StringUtils.isEmpty(stackId)) {
            LOGGER.error("getResourceByKey failed, invalid stackId : {}", stackId);
            throw new StackException(5100003, "stackId is invalid.");
        }

        List<Map<String, Object>> result = PORT_GROUP_DAO.getResourceByKey(stackId, resourceId, resourceKey,
            resourceName);

        List<StackResourceInfo> list = ResourceDBUpdateUtils.convertDBResourceToResourceInfo(
            "GM::Network", result);

        return list;
    }

    /**
     * Only the first element of resourceID is used, and any further IDs are ignored. The record
     * must exist and carry a resource key from which an ID can be derived, otherwise
     * StackException is thrown. Returns a map with at most one entry, from that ID to the port
     * group JSON, which is empty when the remote network lookup gives null.
     */
    public Map<String, Object> getResourceTopoInfo(List<String> resourceID, JSONArray connections,
        StackEnvironment stackEnv, Set<String> networkResKeyIdSet, Map<String, String> netResIdMap2NetResKey)
        throws StackException {

        LOGGER.debug(
            "[AME]getResourceTopoInfo: resourceId={}, connections={}, networkResKeyIdSet={}, netResIdMap2NetResKey={}",
            resourceID, connections, networkResKeyIdSet, netResIdMap2NetResKey);

        if ((null == resourceID || resourceID.isEmpty())) {
            LOGGER.error("getPortGroupId failed, invalid portgroupid : {}", resourceID);
            throw new StackException(5100003, "portgroupid is invalid.");
        }

        String portGroupId = resourceID.get(0);
        PortGroupBean pgb = null;
        try {
            pgb = PORT_GROUP_DAO.select(portGroupId);
        } catch (DBOperatorException e) {
            LOGGER.error("getPortGroupIdByResourceId failed, portgroupid:" + portGroupId);
            throw new StackException(5100007, "getPortGroupIdByResourceId failed.");
        }

        if (null == pgb) {
            LOGGER.error("getPortGroupBean failed, getPortGroupBean is null");
            throw new StackException(5100003, "getPortGroupBean is null.");
        }

        String networkId = pgb.getPortGroupInstanceId();
        String resourceKey = pgb.getResourceKey();
        
        if (null == resourceKey) {
            LOGGER.error("getPortGroup resourceKey failed, getPortGroup resourceKey is null");
            throw new StackException(5100003, "getPortGroup resourceKey is null.");
        }
        
        // This derived ID is the node key used in the caller's set, in the result map and in the
        // From/To fields of connections.
        String resKey = StringHelper.getResourceIdFromResourceKey(resourceKey);
        if (null == resKey) {
            LOGGER.error("transfer resourceKey to resourceId failed, getPortGroup resourceKey is :{}", resourceKey);
            throw new StackException(5100003, "transfer resourceKey to resourceId failed.");
        }

        // These caller-owned collections are updated before the remote lookup, so the mapping from
        // network instance ID to resource key is recorded even when no network is found and the
        // result stays empty.
        networkResKeyIdSet.add(resKey);
        netResIdMap2NetResKey.put(networkId, resKey);

        OrgNetwork netWork = getOrgNetWorkInfo(networkId);
        Map<String, Object> result = new HashMap<String, Object>();
        if (netWork != null) {
            JSONObject portGroupJSON = convertToJson(portGroupId, netWork);
            result.put(resKey, portGroupJSON);
        }
        // Runs whether or not the network was found, so every connection touching this key is
        // removed from the caller's array.
        clearNetworkConnections(connections, resKey);

        LOGGER.debug("[AME]getResourceTopoInfo: result is :{}", result);
        return result;

    }

    /**
     * Removes in place each connection whose From or To equals the key. After a removal the index
     * steps back so the element shifted into slot i is checked too; for [A-N, N-B, C-D] with key
     * N, both of the first two go and C-D stays. A null or empty key leaves the array untouched.
     */
    private void clearNetworkConnections(JSONArray connections, String networkResKey) {
        if (StringUtils.isEmpty(networkResKey)) {
            LOGGER.warn("clearNetworkConnections: networkResKey null or empty");
            return;
        }
        for (int i = 0; i < connections.size(); i++) {
            JSONObject newConnection = connections.getJSONObject(i);
            String connectionFrom = newConnection.optString("From");
            String connectionTo = newConnection.optString("To");
            if (networkResKey.equals(connectionFrom) || networkResKey.equals(connectionTo)) {
                connections.remove(i);
                i--;
            }
        }
    }

    /**
     * Builds four display strings, each with the IPv4 part first and the IPv6 part second. IPv4
     * parts end with "; " and IPv6 parts have no separator, so with both subnets the IP field
     * reads "ipv4: <addr>; ipv6: <addr>", and with only IPv4 it keeps a trailing "; ". With
     * neither subnet all four strings are empty. The DHCP field maps each subnet's raw type
     * through DHCPServerType.get.
     */
    private AssembledSubnetInfo getAssembedSubnet(OrgNetwork network) {
        StringBuilder dhcpServerType = new StringBuilder();
        StringBuilder subnetIp = new StringBuilder();
        StringBuilder subnetMask = new StringBuilder();
        StringBuilder subnetGateway = new StringBuilder();

        Subnet ipv4Subnet = network.getSubnetInfo();
        Subnet ipv6Subnet = network.getIpv6Subnet();

        if (ipv4Subnet != null) {

            dhcpServerType.append("ipv4").append(": ")
                .append(DHCPServerType.get(ipv4Subnet.getDhcpServerType())).append("; ");
            subnetIp.append("ipv4").append(": ").append(ipv4Subnet.getSubnetAddr()).append("; ");
            subnetMask.append("ipv4").append(": ").append(ipv4Subnet.getMask()).append("; ");
            subnetGateway.append("ipv4").append(": ").append(ipv4Subnet.getGateway()).append("; ");
        }

        if (ipv6Subnet != null) {

            dhcpServerType.append("ipv6").append(": ")
                .append(DHCPServerType.get(ipv6Subnet.getDhcpServerType()));
            subnetIp.append("ipv6").append(": ").append(ipv6Subnet.getSubnetAddr());
            subnetMask.append("ipv6").append(": ").append(ipv6Subnet.getMask());
            subnetGateway.append("ipv6").append(": ").append(ipv6Subnet.getGateway());
        }

        AssembledSubnetInfo retur = new AssembledSubnetInfo(dhcpServerType.toString(), subnetIp.toString(),
            subnetMask.toString(), subnetGateway.toString());
        LOGGER.info("getAssembedSubnet: retur={}", retur);

        return retur;
    }

    /**
     * orgNetworktype转成对应的网络类型。详细说明如下： 1、 当OrgNetworkType为EXTERNAL时，转为EXTERNAL 2、
     * 当OrgNetworkType为INTERNAL，且InternalNetworkType为ROUTED_SUBNET时，转为ROUTED 3、
     * 其余情况均转为INTERNAL
     */
    private String transformFromOrgNetworkType(OrgNetworkType orgType, OrgInternalNetworkType internalType) {
        if (orgType == OrgNetworkType.EXTERNAL) {
            return "EXTERNAL";
        } else if (orgType == OrgNetworkType.INTERNAL) {
            // orgNetworkType=INTERNAL且orgInternalNetworkType=ROUTED_SUBNET时，返回ROUTED
            if (internalType == OrgInternalNetworkType.ROUTED_SUBNET) {
                return "ROUTED";
            }
        }

        // Reached for INTERNAL with any other internal type, and for any other or null org type.
        return "INTERNAL";
    }

    /**
     * Each key is added once to a fresh object, so accumulate acts as a plain put. Id is the
     * caller's port group resource ID, while NetworkId is the network's long ID written as a
     * decimal string.
     */
    private JSONObject convertToJson(String portGroupId, OrgNetwork netWork) throws StackException {
        LOGGER.debug("Enter convertToJson, netWork is :{}", netWork);
        JSONObject pgJSON = new JSONObject();
        pgJSON.accumulate("Id", portGroupId);
        pgJSON.accumulate("Name", netWork.getName());
        pgJSON.accumulate("Type", "GM::Network");
        pgJSON.accumulate("NetworkId", Long.toString(netWork.getId()));
        pgJSON.accumulate("Description", netWork.getDescription());
        pgJSON.accumulate("VlanId", netWork.getVlanId());
        pgJSON.accumulate("NetworkType",
            transformFromOrgNetworkType(netWork.getOrgNetworkType(), netWork.getNetworkType()));

        // Non-external networks have no external network name, so a dash is shown instead.
        if (OrgNetworkType.EXTERNAL == netWork.getOrgNetworkType()) {
            pgJSON.accumulate("ExNetworkName", netWork.getExNetworkName());
        } else {
            pgJSON.accumulate("ExNetworkName", "-");
        }

        AssembledSubnetInfo assembledNetworkInfo = getAssembedSubnet(netWork);
        if (null != assembledNetworkInfo) {
            pgJSON.accumulate("DhcpServerType", assembledNetworkInfo.getDhcpServerType());
            pgJSON.accumulate("SubnetIp", assembledNetworkInfo.getSubnetIp());
            pgJSON.accumulate("SubnetMask", assembledNetworkInfo.getSubnetMask());
            pgJSON.accumulate("SubnetGateway", assembledNetworkInfo.getSubnetGateway());
        }

        // For VMware both flags are reported as -1. Otherwise they come from the first port group
        // in the network's list; if that list is null or empty the DhcpIsolation and IpMacBind
        // keys are left out entirely.
        if (VMWARE.equals(netWork.getDvsHypervisorType())) {
            pgJSON.accumulate("DhcpIsolation", -1);
            pgJSON.accumulate("IpMacBind", -1);
        } else {
            if (null != netWork.getPgInfoList() && !netWork.getPgInfoList().isEmpty()) {
                PortGroup portGroupFromIRM = (PortGroup) netWork.getPgInfoList().get(0);
                pgJSON.accumulate("DhcpIsolation", portGroupFromIRM.getIsDhcpIsolation());
                pgJSON.accumulate("IpMacBind", portGroupFromIRM.getIsIpMacBind());
            }
        }

        LOGGER.debug("Leave convertToJson, JSONObject is :{}", pgJSON);

        return pgJSON;
    }

    /**
     * The instance ID stored in the table is text and must parse as a long; a null or non-numeric
     * value raises NumberFormatException, rethrown as StackException 5100003 like any failure of
     * the remote call. A null response is logged and returned as null, which getResourceTopoInfo
     * treats as no network.
     */
    private OrgNetwork getOrgNetWorkInfo(String networkId) throws StackException {

        NetworkServiceOrgNetwork orgNetWorkService = RemoteInstFactory.getOrgNetworkService();
        OrgNetwork response = null;
        try {
            long networkIdLong = Long.parseLong(networkId);
            response = orgNetWorkService.getOrgNetworkByID(networkIdLong);
        } catch (NumberFormatException e) {
            LOGGER.error("networkId is not long, networkId is:{}", networkId);
            throw new StackException(5100003, "Call IRM getOrgNetworkPortgroupID exception", e);
        } catch (ResourceOperationException e) {
            LOGGER.error("Call IRM getOrgNetworkPortgroupID failed:{}", e);
            throw new StackException(5100003, "Call IRM getOrgNetworkPortgroupID exception", e);
        } catch (Exception e) {
            LOGGER.error("Call IRM getOrgNetworkPortgroupID failed", e);
            throw new StackException(5100003, "Call IRM getOrgNetworkPortgroupID exception", e);
        }

        if (null == response) {
            LOGGER.error("Call IRM getOrgNetworkPortgroupID failed, response is null.");
            return null;
        }
        return response;
    }
}
