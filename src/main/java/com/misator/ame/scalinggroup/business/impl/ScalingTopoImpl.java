/*
 * Builds the topology view of one scaling group. It asks the scaling service for the group's VMs
 * and bound load balancers, and fills a result map: one JSON object for the group, one per load
 * balancer, and a "Connections" set of edges. Along the way it fills the caller's
 * sgResKeyMap2NetResKey from the NICs of one group VM, and appends new load-balancer-to-network
 * entries to the caller's connections JSONArray. initVLBJsonBean must run before
 * getResourceConnections, because it sets the front and back-end network ids that the connection
 * step looks up in the port group table.
 */
package com.misator.ame.scalinggroup.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.model.TopoConnections;
import com.misator.ame.application.business.model.jsonbean.ListenerProtocolPortJsonBean;
import com.misator.ame.application.business.model.jsonbean.VlbJsonBean;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.network.repository.PortGroupDBAccessor;
import com.misator.ame.network.repository.db.model.PortGroupBean;
import com.misator.ame.scaling.itfc.request.DescribeAutoSGBindInfoRequest;
import com.misator.ame.scaling.itfc.request.QueryScalingGroupVMRequest;
import com.misator.ame.scaling.itfc.response.DescribeAutoSGBindInfoResponse;
import com.misator.ame.scaling.itfc.response.QueryScalingGroupVMResponse;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.vlb.model.VLBListener;
import com.misator.ame.vmadapter.itfc.IVmAdapterInnerService;
import com.misator.ame.vmadapter.itfc.model.VmInstanceInfo;
import com.misator.ame.vmadapter.itfc.response.DescribeVmResponse;
import com.misator.ame.vminstance.itfc.VmInstanceInnerService;
import com.misator.extern.irm.rpool.elb.model.request.QueryLBListRequest;
import com.misator.extern.irm.rpool.elb.model.response.QueryLBListResponse;
import com.misator.extern.irm.rpool.elb.service.ILBService;
import com.misator.extern.irm.rpool.orgnetwork.model.OrgNetwork;
import com.misator.extern.irm.rpool.orgnetwork.service.NetworkServiceOrgNetwork;
import com.misator.extern.irm.rpool.vm.model.request.DescribeVmInfoRequest;
import com.misator.extern.irm.rpool.vm.service.VMService;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.elb.model.LBInfo;
import com.huawei.goku.driver.virtualres.business.elb.model.ListenerInfo;
import com.huawei.goku.driver.virtualres.business.vm.model.Nic;
import com.huawei.goku.driver.virtualres.business.vm.model.VmConfig;
import com.huawei.goku.driver.virtualres.business.vm.model.VmInfo;
import com.huawei.goku.driver.virtualres.business.vm.model.response.DescribeVmInfoResponse;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

public class ScalingTopoImpl
{
    /**
     * The logger is an instance field, so each ScalingTopoImpl gets its own AppLogger handle.
     */
    private final AppLogger LOGGER = AppLogger.getInstance(ScalingTopoImpl.class);

    /**
     * The DAO is fetched from DaoFactory when the object is built. getResourceConnections uses it
     * to map a load balancer network id to a port group in the current stack.
     */
    private PortGroupDBAccessor PORT_GROUP_DAO = (PortGroupDBAccessor) DaoFactory.getDaoObject(PortGroupDBAccessor.class);

    /**
     * This is the prefix of every id made by generateConectionResKey; a timestamp and a random int
     * are appended after it.
     */
    private static final String RES_KEY_FORMAT = "AME_id_";

    // the connect type
    private static final String CONNECTION_TYPE = "RealLine";
    
    /**
     * Only resourceID.get(0) is used as the scaling group id; any further elements are ignored.
     * The returned map is keyed by resource id: the group's resource id maps to its JSON, each
     * load balancer id maps to its bean JSON, and "Connections" maps to the set of
     * TopoConnections. Every failure before the load balancer step throws StackException with code
     * 5100003.
     */
    public Map<String, Object> getResourceTopoInfoImpl(List<String> resourceID,
                                                       JSONArray connections,
                                                       StackEnvironment stackEnv,
                                                       Map<String, String> netResIdMap2NetResKey,
                                                       Map<String, String> sgResKeyMap2NetResKey) throws StackException
    {
        LOGGER.debug("[AME]getResourceTopoInfo: resourceId={}", resourceID);

        // get the scaling Group ID
        if (null == resourceID || resourceID.isEmpty())
        {
            LOGGER.error("getScalingGroupId failed, invalid ScalingGroupId : {}", resourceID);
            throw new StackException(5100003, "ScalingGroupId is invalid.");
        }
        // The empty check above guarantees get(0) exists.
        String scalingGroupId = resourceID.get(0);

        QueryScalingGroupVMRequest request = new QueryScalingGroupVMRequest();
        request.setScalingGroupId(scalingGroupId);
        QueryScalingGroupVMResponse response = null;
        try
        {
            response = RemoteInstFactory.getScalingInst().queryScalingGroupVM(request);
        }
        catch(Exception e)
        {
            LOGGER.error("call IScaling. getScalingInst queryScalingGroupVM error");
            throw new StackException(5100003, "call IScaling queryScalingGroupVM failed.");
        }
        // A non-zero result from the scaling service counts as failure, just like a null response.
        if (null == response || 0 != response.getResult())
        {
            LOGGER.error("Query ScalingGroupVM Failed");
            throw new StackException(5100003, "Query ScalingGroupVM Failed.");
        }
        
        // The group's resource key is turned into a resource id, and that id becomes the group's
        // key in both resultJSONMap and sgResKeyMap2NetResKey.
        String resourceKey = response.getGroupResKey();
        if (StringUtils.isEmpty(resourceKey))
        {
            LOGGER.error("get ScaingGroup resourceKey failed, get ScaingGroup resourceKey is null");
            throw new StackException(5100003, "get ScaingGroup resourceKey is null.");
        }
        // get ScalingGroup resourceId
        String sgResourceId = StringHelper.getResourceIdFromResourceKey(resourceKey);
        if (null == sgResourceId)
        {
            LOGGER.error("transfer resourceKey to resourceId failed, get VMTemplate resourceKey is :{}", resourceKey);
            throw new StackException(5100003, "transfer resourceKey to resourceId failed.");
        }
        
        // initialize SGJSON
        JSONObject sgJSON = new JSONObject();
        // accumulate on a fresh JSONObject sets each key once, so these four fields are plain
        // values.
        sgJSON.accumulate("Id", scalingGroupId);
        sgJSON.accumulate("Name", response.getGroupName());
        sgJSON.accumulate("Type", "GM::ScalingGroup");
        sgJSON.accumulate("Description", response.getGroupDesc());

        Map<String, Object> resultJSONMap = new HashMap<String, Object>();
        // The group entry goes in first. If a load balancer id ever equals sgResourceId, the later
        // put replaces it.
        resultJSONMap.put(sgResourceId, sgJSON);
        
        // get VMistance
        VmInstanceInnerService vmInstanceImpl = InternalServiceFactory.newService(VmInstanceInnerService.class);
        List<String> vmIdInSG = response.getGroupVMList();
        if (null == vmIdInSG)
        {
            LOGGER.error("getGroupVMList failed, getGroupVMList is null.");
            throw new StackException(5100003, "getGroupVMList is null.");
        }
        
        // This runs on the raw VM id list before the resource ids are looked up. It throws if no
        // VM detail comes back, so an empty group fails here.
        initSGResKeyMap2NetResKey(sgResourceId, vmIdInSG, netResIdMap2NetResKey, sgResKeyMap2NetResKey);
        
        // These are the resource ids of the group's VMs. They become the VM nodes that connections
        // are drawn to and from.
        List<String> sgVMTempResourceId = vmInstanceImpl.getResourceKeyIdsByVmIds(vmIdInSG);
        if (null == sgVMTempResourceId)
        {
            LOGGER.error("getResourceKeyIdsByVmIds failed, sgVMTempResourceId is null.");
            throw new StackException(5100003, "sgVMTempResourceId is null.");
        }
        // get sgResId of VMTemplate           
        Set<String> vmResourceIdSet = new HashSet<String>();
        // Copying into a HashSet drops duplicate ids, so each VM resource id yields at most one
        // group-to-VM edge.
        for (String resourceId : sgVMTempResourceId)
        {
            vmResourceIdSet.add(resourceId);
        }
        
        // get the bound info
        Set<VlbJsonBean> scalingVlb = getScalingVlbSet(scalingGroupId);
        // getScalingVlbSet returns null when the bind-info call fails. In that case no load
        // balancer entries are added, and getResourceConnections gets a null vlbSet, which leaves
        // out all load-balancer edges.
        if (null != scalingVlb)
        {
            initVLBJsonBean(scalingVlb); 
            for (VlbJsonBean vlb : scalingVlb)
            {
                if (null == vlb)
                {
                    continue;
                }
                // Each bean is written after initVLBJsonBean has filled in its VIP, network ids,
                // names and listeners, so toJson reflects those values.
                resultJSONMap.put(vlb.getLbId(), vlb.toJson());
            }
        }
        
       // The caller's connections array is passed on and may gain new load-balancer-to-network
       // entries. The stack id is the appId used to scope the port group lookups.
       Set<TopoConnections> sgResConn =  getResourceConnections(sgResourceId, vmResourceIdSet, scalingVlb, connections, stackEnv.getStackId());
       resultJSONMap.put("Connections", sgResConn);
       LOGGER.debug("[AME]getResourceTopoInfo: resultJSONMap={}", resultJSONMap);
       return resultJSONMap;
    }
    
    /**
     * groupResKey receives the scaling group resource id, and vmResIds receives the VM ids of the
     * group. The result is one entry in sgResKeyMap2NetResKey, from the group id to the network
     * resource key taken from a NIC of one VM.
     */
    private void initSGResKeyMap2NetResKey(String groupResKey, List<String> vmResIds, 
        Map<String, String> netResIdMap2NetResKey, Map<String, String> sgResKeyMap2NetResKey) throws StackException
    {
        IVmAdapterInnerService vmAdapterService = InternalServiceFactory.newService(IVmAdapterInnerService.class);
        DescribeVmResponse descAMEVmResp = vmAdapterService.describeVmInfo(vmResIds);
        // A non-zero adapter error code is passed on as the StackException code. Only a null
        // response falls back to 5100003.
        if (null == descAMEVmResp || descAMEVmResp.getErrorCode() != 0)
        {
            LOGGER.error("initSGResKeyMap2NetResKey: query vm detail info error. vmResIds={}", vmResIds);
            throw new StackException(null == descAMEVmResp ? 5100003 : descAMEVmResp.getErrorCode(),
                "query vm detail info error");
        }
        List<String> vmInstanceIds = new ArrayList<String>();
        List<String> ec2InstIDs = new ArrayList<>();
        List<VmInstanceInfo> ameVMList = descAMEVmResp.getVmList();
        if (null == ameVMList || ameVMList.isEmpty())
        {
            LOGGER.error("initSGResKeyMap2NetResKey: ameVMList empty. vmResIds={}", vmResIds);
            throw new StackException(5100003, "vm not exist");
        }
        
        // VMs whose id starts with "aws-" are kept out of vmInstanceIds, so only the other VMs are
        // sent to the VM service below.
        for (VmInstanceInfo e : ameVMList)
        {
            if (e.getVmID().startsWith("aws-"))
            {
                ec2InstIDs.add(e.getVmInstanceID());
            }
            else
            {
                vmInstanceIds.add(e.getVmInstanceID());
            }
        }
        
        VMService vmService = RemoteInstFactory.getVMServiceInst();
        DescribeVmInfoRequest descReq = new DescribeVmInfoRequest();
        // If every VM in the group is an "aws-" one, this list is empty and the lookup has nothing
        // to describe.
        descReq.setVmIds(vmInstanceIds);
        try
        {
            DescribeVmInfoResponse descResp = vmService.describeVmInfo(descReq);
    
            // only the first vm is looked at
            for (Map.Entry<String, VmInfo> e : descResp.getVmInfos().entrySet())
            {
                // The break at the end of the body means only the first map entry's VM is used,
                // whichever one the map yields first.
                VmInfo vmInfo = e.getValue();
    
                // initialize networkinstance
                VmConfig vmConfig = vmInfo.getVmConfig();
                List<Nic> nics = vmConfig == null ? null : vmConfig.getNics();
                if (null != nics && !nics.isEmpty())
                {
                    for (Nic nic : nics)
                    {
                        // The NIC's numeric network id is turned into a string so it can key
                        // netResIdMap2NetResKey, which maps network resource ids to network
                        // resource keys.
                        String networkId = Long.toString(nic.getNetworkIdUsedByNic());
                        
                        String networkResKey = netResIdMap2NetResKey.get(networkId);
                        
                        // Every NIC writes to the same key, so the last NIC wins. For example,
                        // NICs on networks 11 then 12 leave the value for "12". An id missing from
                        // the map gives null from get, and that null is what gets stored.
                        sgResKeyMap2NetResKey.put(groupResKey, networkResKey);
                    }
                }
                // This break stops the loop after one VM, whether or not that VM had NICs.
                break;
            }
            
            LOGGER.info("initSGResKeyMap2NetResKey: sgResKeyMap2NetResKey={}", sgResKeyMap2NetResKey);
        }
        catch (ResourceOperationException e1)
        {
            LOGGER.error("initSGResKeyMap2NetResKey: query vminfo error. vmInstanceIds={}", vmInstanceIds);
            LOGGER.error("initSGResKeyMap2NetResKey: ResourceOperationException e1", e1);
            // The remote error code is parsed as an int. A code that isn't numeric makes
            // Integer.parseInt throw NumberFormatException instead of StackException.
            throw new StackException(Integer.parseInt(e1.getCode()), e1.getMessage());
        }
    }
    
    /**
     * This enriches each bean in place with data from the load balancer service: the VIP, the
     * front and back-end network ids and names, and the listener port pairs. An empty or null set
     * is a no-op. A query that returns no LBInfo at all throws 5100003.
     */
    private void initVLBJsonBean(Set<VlbJsonBean> vlbJsonBeans) throws NumberFormatException, StackException
    {
        if (null == vlbJsonBeans || vlbJsonBeans.isEmpty())
        {
            LOGGER.warn("initVLBJsonBean: vlbJsonBeans null or empty, just return");
            return;
        }
        
        // The map lets each returned LBInfo be matched back to its bean by id. If two beans share
        // an lbId, the later one replaces the earlier in the map, and only that one is enriched.
        Map<String, VlbJsonBean> vlbIdJsonMap = new HashMap<String, VlbJsonBean>();
        List<String> lbIds = new ArrayList<String>();
        
        for (VlbJsonBean e : vlbJsonBeans)
        {
            lbIds.add(e.getLbId());
            vlbIdJsonMap.put(e.getLbId(), e);
        }
        
        ILBService lbService = RemoteInstFactory.getVlbService();
        
        QueryLBListRequest lbQueryReq = new QueryLBListRequest();
        lbQueryReq.setVsaLbIDs(lbIds);
        try
        {
            QueryLBListResponse lbQueryResp = lbService.queryLB(lbQueryReq);
            // Finding no load balancers is an error here, unlike the empty input case above, which
            // only warns.
            if (null == lbQueryResp || null == lbQueryResp.getLbInfos() 
                || lbQueryResp.getLbInfos().isEmpty())
            {
                LOGGER.error("initVLBJsonBean: lbQueryResp null or lbInfos empty. lbIds={}", lbIds);
                throw new StackException(5100003, "no vlb found error");
            }
            
            List<LBInfo> lbInfos = lbQueryResp.getLbInfos();
            for (LBInfo lb : lbInfos)
            {
                String lbId = lb.getLbID();
                
                VlbJsonBean lbJsonBean = vlbIdJsonMap.get(lbId);
                
                // The external IP becomes the VIP, the external network is the front network, and
                // the internal network is the back-end network that getResourceConnections later
                // resolves.
                lbJsonBean.setVip(lb.getSlbVmInfo().getExtIP());
                lbJsonBean.setFrontNetworkId(lb.getSlbVmInfo().getExtNetworkID());
                lbJsonBean.setBackEndNetworkId(lb.getSlbVmInfo().getIntNetworkID());
                
                List<ListenerProtocolPortJsonBean> listenerProtocolPorts = 
                    new ArrayList<ListenerProtocolPortJsonBean>();
                
                for (ListenerInfo listener : lb.getListeners())
                {
                    ListenerProtocolPortJsonBean listenerJsonBean = new ListenerProtocolPortJsonBean();
                    
                    // Front and back-end protocol both come from the same listener protocol. Only
                    // the ports differ: port is the front port and backPort is the back-end port,
                    // both stored as strings.
                    listenerJsonBean.setFrontProtocol(listener.getProtocol());
                    listenerJsonBean.setFrontPort(Integer.toString(listener.getPort()));
                    listenerJsonBean.setBackEndProtocol(listener.getProtocol());
                    listenerJsonBean.setBackEndPort(Integer.toString(listener.getBackPort()));
                    
                    listenerProtocolPorts.add(listenerJsonBean);
                }

                lbJsonBean.setListenerProtocolPorts(listenerProtocolPorts);
                
                // This runs last for each bean, because it reads the network ids set just above.
                initVLBNetworkName(lbJsonBean);
            }
        }
        catch (ResourceOperationException e1)
        {
            LOGGER.error("initVLBJsonBean: query lb error. lbIds={}", lbIds);
            LOGGER.error("initVLBJsonBean: query lb error. ResourceOperationException e1", e1);
            throw new StackException(Integer.parseInt(e1.getCode()), e1.getMessage());
        }
        
        LOGGER.info("initVLBJsonBean: vlbJsonBeans={}", vlbJsonBeans);
    }
    
    /**
     * This resolves the front and back-end network ids to org network names. If either id is
     * missing, both names stay unset, since the method returns before any lookup.
     */
    private void initVLBNetworkName(VlbJsonBean vlbJsonBean) throws StackException
    {
        LOGGER.info("initVLBNetworkName: vlbJsonBean={}", vlbJsonBean);
        // Both ids must be present; one id alone isn't resolved.
        if (null == vlbJsonBean || StringUtils.isEmpty(vlbJsonBean.getFrontNetworkId())
            || StringUtils.isEmpty(vlbJsonBean.getBackEndNetworkId()))
        {
            LOGGER.warn("initVLBNetworkName: vlbJsonBean null or networkIds empty");
            return;
        }
        
        NetworkServiceOrgNetwork orgNetService = RemoteInstFactory.getOrgNetworkService();
        
        try
        {
            // The ids are stored as strings and parsed to long here. A non-numeric id ends up as
            // StackException 5100003 through the catch below.
            OrgNetwork frontNetwork = orgNetService.getOrgNetworkByID(Long.parseLong(vlbJsonBean.getFrontNetworkId()));
            
            vlbJsonBean.setFrontNetworkName(frontNetwork.getName());
            
            OrgNetwork backEndNetwork = orgNetService.getOrgNetworkByID(Long.parseLong(vlbJsonBean.getBackEndNetworkId()));
            
            vlbJsonBean.setBackEndNetworkName(backEndNetwork.getName());
        }
        catch (NumberFormatException e)
        {
            LOGGER.error("initVLBNetworkName: vlbId not long. networkId={}", vlbJsonBean.getFrontNetworkId());
            LOGGER.error("initVLBNetworkName: NumberFormatException e", e);
            // The logged id is always the front one, even when the back-end id is what failed to
            // parse.
            throw new StackException(5100003, "invalid network id");
        }
        catch (ResourceOperationException e)
        {
            LOGGER.error("initVLBNetworkName: query network error. networkId={}", vlbJsonBean.getFrontNetworkId());
            LOGGER.error("initVLBNetworkName: ResourceOperationException e", e);
            throw new StackException(Integer.parseInt(e.getCode()), e.getMessage());
        }
    }

    /**
     * This builds the edge set for the topology. It adds group-to-VM edges, load-balancer-to-group
     * edges, and load-balancer-to-network edges, which are also appended to connections when
     * missing. Then it copies edges that touch one VM onto every VM of the group, but only when
     * the edge involves a bound load balancer. appId scopes the port group lookups.
     */
    private Set<TopoConnections> getResourceConnections(String sgResourceId, Set<String> resourceSet, Set<VlbJsonBean> vlbSet, JSONArray connections, String appId) throws StackException
    {
        LOGGER.debug("[AME]getResourceConnections: sgResourceId={}, resourceSet={}, vlbSet={}, connections={}", 
            sgResourceId, resourceSet, vlbSet, connections);

        // sg to vm
        Set<TopoConnections> resourceConnections = new HashSet<TopoConnections>();
        // Each VM resource id gets one edge from the group node.
        for (String resourceId : resourceSet)
        {
            TopoConnections sgToVmConnec = new TopoConnections();
            sgToVmConnec.setFrom(sgResourceId);
            sgToVmConnec.setTo(resourceId);
            resourceConnections.add(sgToVmConnec);
        }
        // A null vlbSet skips every load balancer step. It also makes skipVLBConn reject all
        // copied edges later.
        if (null != vlbSet)
        {
            for (VlbJsonBean vlb : vlbSet)
            {
                // sg to lb
                TopoConnections vlbConnection = new TopoConnections();
                vlbConnection.setFrom(vlb.getLbId());
                vlbConnection.setTo(sgResourceId);
                
                resourceConnections.add(vlbConnection);
                
                String frontNetworkId = vlb.getFrontNetworkId();
                String backNetworkId = vlb.getBackEndNetworkId();
                
                // A network id that doesn't belong to a port group of this stack returns null.
                // That side is then left without a resolved key id, and no edge is drawn for it.
                PortGroupBean  frontNetwork = PORT_GROUP_DAO.selectByNetworkId(frontNetworkId, appId);
                PortGroupBean  backNetwork = PORT_GROUP_DAO.selectByNetworkId(backNetworkId, appId);
                
                String frontNetworkKey = null;
                String frontNetworkKeyId = null;
                
                String backNetworkKey = null;
                String backNetworkKeyId = null;
                if (null != frontNetwork)
                {
                    frontNetworkKey = frontNetwork.getResourceKey();
                    frontNetworkKeyId = StringHelper.getResourceIdFromResourceKey(frontNetworkKey);
                }
                if (null != backNetwork)
                {
                    backNetworkKey = backNetwork.getResourceKey();
                    backNetworkKeyId = StringHelper.getResourceIdFromResourceKey(backNetworkKey);
                }
                
                // With neither network resolved, this load balancer keeps only its edge to the
                // group.
                if (StringUtils.isEmpty(frontNetworkKeyId) && StringUtils.isEmpty(backNetworkKeyId))
                {
                    continue;
                }
                
                // front network key id 不为空时，则查看是否lb-->fornt已经存在
                boolean foundVLBFrontNetConn = false;
                boolean foundVLBBackNetConn = false;
                
                // The scan checks the caller's existing JSON connections, so a
                // load-balancer-to-network edge that already exists isn't added to the array a
                // second time. optString returns "" for a missing key, so equals never sees null.
                for (int i = 0, size = connections.size(); i < size; i++)
                {
                    JSONObject newConnection = connections.getJSONObject(i);
                    String connectionFrom = newConnection.optString("From");
                    String connectionTo = newConnection.optString("To");
                    
                    if (!StringUtils.isEmpty(frontNetworkKeyId)
                        && connectionFrom.equals(vlb.getLbId())
                        && connectionTo.equals(frontNetworkKeyId))
                    {
                        foundVLBFrontNetConn = true;
                    }
                    
                    if (!StringUtils.isEmpty(backNetworkKeyId)
                        && connectionFrom.equals(vlb.getLbId())
                        && connectionTo.equals(backNetworkKeyId))
                    {
                        foundVLBBackNetConn = true;
                    }
                }
                
                if (!foundVLBFrontNetConn && !StringUtils.isEmpty(frontNetworkKeyId))
                {
                    // 如果lb-->front固定ip 已经存在，则不相连  
                    // create connection: lb----->front
                    JSONObject newConnection = new JSONObject();
                    newConnection.accumulate("Id", generateConectionResKey());
                    newConnection.accumulate("Type", CONNECTION_TYPE);
                    newConnection.accumulate("From", vlb.getLbId());
                    newConnection.accumulate("To", frontNetworkKeyId);
                    
                    // The new JSON edge goes into the caller's array as well as the result set.
                    // The second loop below then sees it, because its size is read after these
                    // appends.
                    connections.add(newConnection);
                    
                    TopoConnections vlbToFrontNetConn = new TopoConnections();
                    vlbToFrontNetConn.setFrom(vlb.getLbId());
                    vlbToFrontNetConn.setTo(frontNetworkKeyId);
                    resourceConnections.add(vlbToFrontNetConn);
                }
                
                // This mirrors the front network case. The back-end edge gets its own generated id
                // and is appended to connections too.
                if (!foundVLBBackNetConn && !StringUtils.isEmpty(backNetworkKeyId))
                {
                    // add lb--->backend network connections
                    JSONObject newConnection = new JSONObject();
                    newConnection.accumulate("Id", generateConectionResKey());
                    newConnection.accumulate("Type", CONNECTION_TYPE);
                    newConnection.accumulate("From", vlb.getLbId());
                    newConnection.accumulate("To", backNetworkKeyId);
                    
                    TopoConnections vlbToBackNetConn = new TopoConnections();
                    vlbToBackNetConn.setFrom(vlb.getLbId());
                    vlbToBackNetConn.setTo(backNetworkKeyId);
                    
                    resourceConnections.add(vlbToBackNetConn);
                    
                    connections.add(newConnection);
                }
            }
        }
        
        // the connections is binded to compute node
        // modify the connections:
        // 1,the from-node is vm node, and to-node is SG node
        // when there is a connection, to-node is a network node,
        // the network node should be connected to SG node.
        // 2, the from-node is SG node, and to-node is and network node,
        // when there is a connection, the connection should be connected to vm node
        for (int i = 0, size = connections.size(); i < size; i++)
        {
            // Each JSON connection is checked on both ends against the group's VM ids.
            JSONObject newConnection = connections.getJSONObject(i);
            String connectionFrom = newConnection.optString("From");
            String connectionTo = newConnection.optString("To");
            
            // 1,the from-node is vm node
            if (resourceSet.contains(connectionFrom))
            {
                for (String resourceId : resourceSet)
                {
                    TopoConnections sgToVmConnec = new TopoConnections();
                    sgToVmConnec.setFrom(resourceId);
                    sgToVmConnec.setTo(connectionTo);
                    
                    // Only copies that touch a bound load balancer, and aren't already in the set,
                    // are kept. Edges between VMs and other kinds of nodes aren't copied.
                    if (skipVLBConn(sgToVmConnec, resourceConnections, vlbSet))
                    {
                        continue;
                    }
                    
                    resourceConnections.add(sgToVmConnec);
                  
                }
            }
            // An edge can match on both ends, when it runs between two VMs of the group, so both
            // blocks may run for the same entry.
            if (resourceSet.contains(connectionTo))
            {
                for (String resourceId : resourceSet)
                {  
                    TopoConnections sgToVmConnec = new TopoConnections();
                    sgToVmConnec.setFrom(connectionFrom);
                    sgToVmConnec.setTo(resourceId);
                    
                    if (skipVLBConn(sgToVmConnec, resourceConnections, vlbSet))
                    {
                        continue;
                    }
                    resourceConnections.add(sgToVmConnec);
                }                    	
            }
        }
        LOGGER.debug("[AME]getResourceConnections: resourceConnections={}",resourceConnections);
        return resourceConnections;
    }
    
    /**
     *  skip connect between lb and server node
     */
    private boolean skipVLBConn(TopoConnections connection, Set<TopoConnections> vmToVlbConnSet, Set<VlbJsonBean> vlbSet)
    {
        // contains depends on how TopoConnections defines equality. A copy equal to an edge
        // already in the set is skipped.
        if (vmToVlbConnSet.contains(connection))
        {
            // has exist from vm to vlb
            return true;
        }
        
        // With no load balancer data, every copied edge is skipped.
        if (null == vlbSet)
        {
            return true;
        }
        
        // An edge is kept as soon as either end equals a bound load balancer id. For example, vmB
        // to lb1 is kept when lb1 is in vlbSet.
        for (VlbJsonBean e : vlbSet)
        {
            String lbId = e.getLbId();
            if (lbId.equals(connection.getFrom()) || lbId.equals(connection.getTo()))
            {
                // need to connect between lb to server node
                return false;
            }
        }
        
        // No endpoint matched a load balancer id, so the edge is skipped.
        return true;
    }
    
    /**
     * get the connection res ID
     */
    private String generateConectionResKey()
    {
        // The id is the prefix, then the current epoch milliseconds, then a random int. A negative
        // int would add a "-" sign, for example "AME_id_" + T + "-42".
        SecureRandom ran = new SecureRandom();
        StringBuilder newResKey = new StringBuilder(RES_KEY_FORMAT).append(new Date().getTime()).append(ran.nextInt());
        // Only the last "-" is looked at. The prefix and the timestamp contain none, so any match
        // is the sign of the random int; when nextInt is non-negative, index is -1.
        int index = newResKey.lastIndexOf("-");
        if (index <= 0)
        {
            return newResKey.toString();
        }
        
        // Removing the sign turns "AME_id_" + T + "-42" into "AME_id_" + T + "42", so the id has
        // only letters, underscores and digits.
        newResKey.deleteCharAt(index);
        ran = null;
        
        return newResKey.toString();
    }
    
    /**
     * Queries the load balancers bound to the scaling group; null when the query fails.
     */
    private Set<VlbJsonBean> getScalingVlbSet(String scalingGroupId)
    {
        // get the bound info
        DescribeAutoSGBindInfoRequest queryVlbReq = new DescribeAutoSGBindInfoRequest("1");
        // The bind info is queried by scaling group id.
        queryVlbReq.setGroupID(scalingGroupId);
        DescribeAutoSGBindInfoResponse queryVlbRsp = null;
        try
        {
            queryVlbRsp = RemoteInstFactory.getScalingInst().describeAutoSGBindInfo(queryVlbReq);
        }
        catch(Exception e)
        {
            LOGGER.error("call IScaling. describeAutoSGBindInfo error");
            // Unlike the VM query in getResourceTopoInfoImpl, a failure here doesn't throw. It
            // returns null, so the topology is built without load balancers.
            return null;
        }
        if (null == queryVlbRsp)
        {
            LOGGER.error("describeAutoSGBindInfo Failed");
            return null;
        }
        
        Set<VlbJsonBean> scalingVlbSet = new HashSet<VlbJsonBean>();
        VlbJsonBean scalingVlb = null;
        // The map's keys aren't used. Listener lists from all entries are merged into one set.
        Map<String, List<VLBListener>> vlbMap = queryVlbRsp.getNicBindInfo();
        if (null != vlbMap)
        {
            for (Map.Entry<String, List<VLBListener>> entry : vlbMap.entrySet())
            {
                if (null == entry)
                {
                    continue;
                }
                List<VLBListener> vlbList = entry.getValue();
                if (null == vlbList || vlbList.isEmpty())
                {
                    continue;
                }
                for (VLBListener lis : vlbList)
                {
                    if (null == lis)
                    {
                        continue;
                    }
                    // get the vlb id
                    scalingVlb = new VlbJsonBean(lis.getLbName(), lis.getLbId(), "");
                   
                    // There is one bean per listener, holding the load balancer name and id.
                    // Several listeners of the same load balancer merge only as far as VlbJsonBean
                    // equality allows.
                    scalingVlbSet.add(scalingVlb);
                }
            }
        }
        LOGGER.debug("Leave getScalingVlbSet, {}", scalingVlbSet);
        // An empty set means the call worked but nothing was bound. initVLBJsonBean then returns
        // early, and no load balancer entries are added.
        return scalingVlbSet;
    }
}
