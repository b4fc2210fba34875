/*
 * Builds the load-balancer part of a stack topology for a list of VMs. It finds the VLBs bound to
 * each VM and fills them in from remote load-balancer and network services with VIP, networks,
 * listeners and network names. It then derives connection lines between VLBs, VM templates and
 * networks. getResourceTopoInfo drives the whole path: resolve VM resource ids, record each VM's
 * network key, collect VLBs and VLB-to-template lines, enrich the VLBs, then merge connections.
 * The caller's connections JSONArray and vmResKeyMap2NetResKey map are changed in place as side
 * outputs.
 */
package com.misator.ame.vminstance.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.model.TopoConnections;
import com.misator.ame.application.business.model.jsonbean.ListenerProtocolPortJsonBean;
import com.misator.ame.application.business.model.jsonbean.VlbJsonBean;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.types.ResourceStatus;
import com.misator.ame.network.repository.PortGroupDBAccessor;
import com.misator.ame.network.repository.db.model.PortGroupBean;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.vlb.repository.IPBindInfoDBAccessor;
import com.misator.ame.vlb.repository.db.model.IPBindInfoBean;
import com.misator.ame.vmadapter.itfc.IVmAdapterInnerService;
import com.misator.ame.vmadapter.itfc.model.VmInstanceInfo;
import com.misator.ame.vmadapter.itfc.response.DescribeVmResponse;
import com.misator.ame.vmadapter.repository.db.model.VMInstanceBean;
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

/**
 * Extends VmInstanceCommonService; the vmDbAccess used for VM database lookups is inherited from
 * it.
 */
public class VmInstanceTopoService extends VmInstanceCommonService {
	private final AppLogger LOGGER = AppLogger
			.getInstance(VmInstanceTopoService.class);
	/**
	 * Looks up, per stack, the port group that owns a given network id; its resource key is what
	 * VLB-to-network lines point at.
	 */
	private PortGroupDBAccessor PORT_GROUP_DAO = (PortGroupDBAccessor) DaoFactory
			.getDaoObject(PortGroupDBAccessor.class);
	/**
	 * Source of the VM-to-VLB bindings read by getVmVlbSet.
	 */
	private IPBindInfoDBAccessor ipBindDao = new IPBindInfoDBAccessor();

	/**
	 * Prefix of every connection id made by generateConectionResKey.
	 */
	private static final String RES_KEY_FORMAT = "AME_id_";
	/**
	 * Type value written into each VLB-to-network connection that getResourceConnections appends.
	 */
	private static final String CONNECTION_TYPE = "RealLine";
	
	/**
	 * Returns one entry per VLB bound to the given VMs, keyed by lbId and valued by the bean's
	 * toJson(), plus a "Connections" entry holding the merged TopoConnections set. As side effects
	 * it fills vmResKeyMap2NetResKey and may append new lines to connections.
	 */
	public Map<String,Object> getResourceTopoInfo(List<String> resourceIdLst, JSONArray connections, StackEnvironment stackEnv, Map<String, String> netResIdMap2NetResKey, Map<String, String> vmResKeyMap2NetResKey) throws StackException {
		LOGGER.debug("[AME]getResourceTopoInfo: resourceId={}, connections={}, netResIdMap2NetResKey={}, vmResKeyMap2NetResKey={}", new Object[]{resourceIdLst, connections, netResIdMap2NetResKey, vmResKeyMap2NetResKey});
		// A null list is an error, but an empty list is a valid request and yields an empty map
		// without touching the database.
		if (null == resourceIdLst) {
			LOGGER.error("getVMInstanceId failed, resourceIdLst is null. ");
			throw new StackException(5100003,
					"VMInstanceId is invalid.");
		}
		if (resourceIdLst.isEmpty()) {
			LOGGER.warn("getVMInstanceId is empty, VMInstanceId : {}",
					resourceIdLst);
			return new HashMap<String,Object>();
		}
		
		Set<VlbJsonBean> addVlbSet = new HashSet<VlbJsonBean>();
		Set<VlbJsonBean> singleVmVlbSet = null;
		Set<TopoConnections> vmToVlbConnSet = new HashSet<TopoConnections>();
		TopoConnections vmToVlbConn = null;
		
		// Keys are VM ids and values are resource ids cut from each VM's resource key; a stored
		// key that is empty or cannot be cut raises StackException here.
		Map<String, String> resourceIdMap2Key = getResourceKeyIdsByVmIds(resourceIdLst);
		// Keyed by VM resource key, valued by the resource key of the template the VM was made
		// from.
		Map<String, String> vmToVmtKeyMap = vmDbAccess.getVmToVmtReskeyMap(resourceIdLst);
		List<VMInstanceBean> vmInstanceBeans = vmDbAccess.getVMInstanceListByResourceIds(resourceIdLst);
		
		// If the key lookup returns nothing, the same VM id to resource id map is rebuilt from the
		// instance beans, so later steps still have ids to work with.
		if (resourceIdMap2Key == null || resourceIdMap2Key.isEmpty()) {
			resourceIdMap2Key = new HashMap<String, String>();
			for (VMInstanceBean vmInstance : vmInstanceBeans) {
				String vmResKey = vmInstance.getResourceKey();
				String vmResId = StringHelper.getResourceIdFromResourceKey(vmResKey);
				resourceIdMap2Key.put(vmInstance.getVmId(), vmResId);
			}
		}

		// Must run before the VLB steps; it only fills the caller's map and does not change the
		// VLB data gathered below.
		initVMResKeyMap2NetResKey(resourceIdMap2Key, netResIdMap2NetResKey, vmResKeyMap2NetResKey);
		
		// 收集每个VM绑定的VLB，并生成VLB到VM模板的连线
		for (VMInstanceBean vmInstance : vmInstanceBeans) {
			String vmResKey = vmInstance.getResourceKey();
			// A VM with no template entry falls back to its own resource id, so its VLB line then
			// ends at the VM itself rather than at a template.
			String vmtResKey = StringHelper.getResourceIdFromResourceKey(vmToVmtKeyMap.get(vmResKey));
			if (StringUtils.isEmpty(vmtResKey)) {
				vmtResKey = StringHelper.getResourceIdFromResourceKey(vmResKey);
			}
			// Bindings are looked up by VM instance id, not by VM id.
			singleVmVlbSet = getVmVlbSet(vmInstance.getVmInstanceId());
			if (singleVmVlbSet != null) {
				addVlbSet.addAll(singleVmVlbSet);
				for (VlbJsonBean vlb : singleVmVlbSet) {
					vmToVlbConn = new TopoConnections();
					vmToVlbConn.setFrom(vlb.getLbId());
					vmToVlbConn.setTo(vmtResKey);
					vmToVlbConnSet.add(vmToVlbConn);
				}
			}
		}

		// Has to come before getResourceConnections, which reads the front and back network ids
		// this call sets on each bean.
		initVLBJsonBean(addVlbSet);
		
		LOGGER.info("getResourceTopoInfo, vmToVlbConnSet:{}", vmToVlbConnSet);
		// These VM resource ids decide which existing connections are kept in
		// getResourceConnections.
		Set<String> resourceIdSet = new HashSet<String>(resourceIdMap2Key.values());
		// The stack id is passed as the appId that scopes the port-group lookups.
		Set<TopoConnections> resConn = getResourceConnections(resourceIdSet,
				connections, vmToVlbConnSet, addVlbSet, stackEnv.getStackId());
		
		Map<String,Object> result = new HashMap<String,Object>();
		for (VlbJsonBean bean : addVlbSet) {
			result.put(bean.getLbId(), bean.toJson());
		}
		
		result.put("Connections", resConn);
		LOGGER.debug("[AME]getResourceTopoInfo: result={}", result);

		return result;
	}
	
	/**
	 * Builds "AME_id_" + current millis + a random int. For time T and random -42 the builder
	 * holds "AME_id_T-42", and the minus is removed to give "AME_id_T42". The prefix, and a millis
	 * value that is never negative, hold no minus sign, so at most the random part's sign is
	 * dropped.
	 */
	private String generateConectionResKey() {
		SecureRandom ran = new SecureRandom();
		StringBuilder newResKey = new StringBuilder(RES_KEY_FORMAT)
				.append(new Date().getTime()).append(ran.nextInt());
		// drop the minus sign of a negative random part
		int index = newResKey.lastIndexOf("-");
		if (index > 0) {
			newResKey.deleteCharAt(index);
			ran = null;
		}
		return newResKey.toString();
	}
	
	/**
	 * Fills each bean in place from one batch load-balancer query: VIP, front and back network
	 * ids, listener ports and, through initVLBNetworkName, network names.
	 */
	private void initVLBJsonBean(Set<VlbJsonBean> vlbJsonBeans) throws NumberFormatException, StackException {
		if (vlbJsonBeans == null || vlbJsonBeans.isEmpty()) {
			LOGGER.warn("initVLBJsonBean: vlbJsonBeans null or empty, just return");
			return;
		}
		
		// Lets each LBInfo in the response be matched back to its bean by lbId.
		Map<String, VlbJsonBean> vlbIdJsonMap = new HashMap<String, VlbJsonBean>();
		List<String> lbIds = new ArrayList<String>();
		for(VlbJsonBean e : vlbJsonBeans) {
			lbIds.add(e.getLbId());
			vlbIdJsonMap.put(e.getLbId(), e);
		}
		
		ILBService lbService = RemoteInstFactory.getVlbService();
		QueryLBListRequest lbQueryReq = new QueryLBListRequest();
		lbQueryReq.setVsaLbIDs(lbIds);
		try {
			QueryLBListResponse lbQueryResp = lbService.queryLB(lbQueryReq);
			// An empty answer for a non-empty id list is treated as an error, not as "no VLBs".
			if (lbQueryResp == null || lbQueryResp.getLbInfos() == null || lbQueryResp.getLbInfos().isEmpty()) {
				LOGGER.error("initVLBJsonBean: lbQueryResp null or lbInfos empty. lbIds={}", lbIds);
				throw new StackException(5100003, "no vlb found error");
			}
			List<LBInfo> lbInfos = lbQueryResp.getLbInfos();
			for (LBInfo lb : lbInfos) {
				String lbId = lb.getLbID();
				VlbJsonBean lbJsonBean = vlbIdJsonMap.get(lbId);
				// The external IP becomes the VIP; the external and internal networks become the
				// front and back networks.
				lbJsonBean.setVip(lb.getSlbVmInfo().getExtIP());
				lbJsonBean.setFrontNetworkId(lb.getSlbVmInfo().getExtNetworkID());
				lbJsonBean.setBackEndNetworkId(lb.getSlbVmInfo().getIntNetworkID());
				List<ListenerProtocolPortJsonBean> listenerProtocolPorts = new ArrayList<ListenerProtocolPortJsonBean>();
				// Front and back protocol both take the listener's single protocol; only the ports
				// differ, front from getPort and back from getBackPort.
				for (ListenerInfo listener : lb.getListeners()) {
					ListenerProtocolPortJsonBean listenerJsonBean = new ListenerProtocolPortJsonBean();
					listenerJsonBean.setFrontProtocol(listener.getProtocol());
					listenerJsonBean.setFrontPort(Integer.toString(listener.getPort()));
					listenerJsonBean.setBackEndProtocol(listener.getProtocol());
					listenerJsonBean.setBackEndPort(Integer.toString(listener.getBackPort()));
					listenerProtocolPorts.add(listenerJsonBean);
				}
				lbJsonBean.setListenerProtocolPorts(listenerProtocolPorts);				
				// Runs after the network ids above are set, because initVLBNetworkName reads them.
				initVLBNetworkName(lbJsonBean);
			}
		} catch (ResourceOperationException e1) {
			LOGGER.error("initVLBJsonBean: query lb error. lbIds={}", lbIds);
			LOGGER.error("initVLBJsonBean: query lb error. ResourceOperationException e1", e1);
			// The remote error code is parsed as an int, so a non-numeric code surfaces as the
			// NumberFormatException this method declares.
			throw new StackException(Integer.parseInt(e1.getCode()), e1.getMessage());
		}
		LOGGER.info("initVLBJsonBean: vlbJsonBeans={}", vlbJsonBeans);
		
	}
	
	/**
	 * Resolves both network names by numeric id. It does nothing unless both ids are present, so a
	 * bean with one id gets neither name.
	 */
	private void initVLBNetworkName(VlbJsonBean vlbJsonBean) throws StackException {
		LOGGER.info("initVLBNetworkName: vlbJsonBean={}", vlbJsonBean);
		if (vlbJsonBean == null || StringUtils.isEmpty(vlbJsonBean.getFrontNetworkId()) || StringUtils.isEmpty(vlbJsonBean.getBackEndNetworkId())) {
			LOGGER.warn("initVLBNetworkName: vlbJsonBean null or networkIds empty");
			return;
		}
		
		NetworkServiceOrgNetwork orgNetService = RemoteInstFactory.getOrgNetworkService();
		try {
			// Ids are stored as strings and parsed to long; a non-numeric id becomes
			// StackException 5100003.
			OrgNetwork frontNetwork = orgNetService.getOrgNetworkByID(Long.parseLong(vlbJsonBean.getFrontNetworkId()));
			vlbJsonBean.setFrontNetworkName(frontNetwork.getName());
			OrgNetwork backEndNetwork = orgNetService.getOrgNetworkByID(Long.parseLong(vlbJsonBean.getBackEndNetworkId()));
			vlbJsonBean.setBackEndNetworkName(backEndNetwork.getName());
			
		} catch (NumberFormatException e) {
			LOGGER.error("initVLBNetworkName: vlbId not long. networkId={}", vlbJsonBean.getFrontNetworkId());
			LOGGER.error("initVLBNetworkName: NumberFormatException e", e);
			throw new StackException(5100003, "invalid network id");
		} catch (ResourceOperationException e) {
			LOGGER.error("initVLBNetworkName: query network error. networkId={}", vlbJsonBean.getFrontNetworkId());
			LOGGER.error("initVLBNetworkName: ResourceOperationException e", e);
			throw new StackException(Integer.parseInt(e.getCode()), e.getMessage());
		}
	}
	
	/**
	 * Fills vmResKeyMap2NetResKey with each VM's resource id mapped to the network resource key of
	 * its NICs. This takes two lookups: the adapter service maps VM ids to instance ids, then the
	 * VM service returns NIC details by instance id.
	 */
	private void initVMResKeyMap2NetResKey(Map<String, String> resourceIdMap2Key, Map<String, String> netResIdMap2NetResKey, Map<String, String> vmResKeyMap2NetResKey) throws StackException {
		LOGGER.info("initVMResKeyMap2NetResKey: resourceIdMap2Key={}, netResIdMap2NetResKey={}, vmResKeyMap2NetResKey={}", 
				new Object[]{resourceIdMap2Key, netResIdMap2NetResKey, vmResKeyMap2NetResKey});
		
		if (resourceIdMap2Key == null || resourceIdMap2Key.isEmpty()) {
			LOGGER.warn("initVMResKeyMap2NetResKey: resourceIdMap2Key null or empty");
			return;
		}
		
		// The keys of resourceIdMap2Key are VM ids, which is what the adapter's describeVmInfo
		// takes.
		List<String> vmResIdList = new ArrayList<String>(resourceIdMap2Key.keySet());
		IVmAdapterInnerService vmAdapterService = InternalServiceFactory.newService(IVmAdapterInnerService.class);
		DescribeVmResponse descAMEVmResp = vmAdapterService.describeVmInfo(vmResIdList);
		// A null response fails with 5100003; otherwise the adapter's own non-zero error code is
		// passed on.
		if (descAMEVmResp == null || descAMEVmResp.getErrorCode() != 0) {
			LOGGER.error("initVMResKeyMap2NetResKey: query vm detail info error. vmResIdList={}", vmResIdList);
			throw new StackException(descAMEVmResp == null ? 5100003 : descAMEVmResp.getErrorCode(), "query vm detail info error");
		}
		
		// Reverse map from instance id back to VM id, used to tie each VmInfo in the second
		// response to its resource id.
		Map<String, String> vmInstanceIdMap2ResId = new HashMap<String, String>();
		List<String> vmInstanceIds = new ArrayList<String>();
		List<VmInstanceInfo> ameVMList = descAMEVmResp.getVmList();
		if (ameVMList == null || ameVMList.isEmpty()) {
			LOGGER.error("initVMResKeyMap2NetResKey: ameVMList empty. vmResIdList={}", vmResIdList);
			throw new StackException(5100003, "vm not exist");
		}
		for (VmInstanceInfo e : ameVMList) {
			vmInstanceIds.add(e.getVmInstanceID());
			vmInstanceIdMap2ResId.put(e.getVmInstanceID(), e.getVmID());
		}
		
		VMService vmService = RemoteInstFactory.getVMServiceInst();
		DescribeVmInfoRequest descReq = new DescribeVmInfoRequest();
		descReq.setVmIds(vmInstanceIds);
		try {
			DescribeVmInfoResponse descResp = vmService.describeVmInfo(descReq);
			for (Map.Entry<String, VmInfo> e : descResp.getVmInfos().entrySet()) {
				VmInfo vmInfo = e.getValue();
				VmConfig vmConfig = vmInfo.getVmConfig();
				// VMs without config or NICs are skipped and get no entry.
				List<Nic> nics = vmConfig == null ? null : vmConfig.getNics();
				if (nics == null || nics.isEmpty()) {
					continue;
				}
				String tempVMInstanceId = vmInfo.getId();
				// Chains instance id to VM id to resource id; the resulting id is the key written
				// below.
				String tempVMResourceId = vmInstanceIdMap2ResId.get(tempVMInstanceId);
				String tempVMResourceKey = resourceIdMap2Key.get(tempVMResourceId);
				
				// Each NIC writes to the same key, so a VM with several NICs ends up holding the
				// network key of the last NIC listed. A network id missing from
				// netResIdMap2NetResKey stores null.
				for (Nic nic : nics) {
					String networkId = Long.toString(nic.getNetworkIdUsedByNic());
					String networkResKey = netResIdMap2NetResKey.get(networkId);
					vmResKeyMap2NetResKey.put(tempVMResourceKey, networkResKey);
				}
			}
			LOGGER.info("initVMResKeyMap2NetResKey: vmResKeyMap2NetResKey={}", vmResKeyMap2NetResKey);
		} catch (ResourceOperationException e1) {
			LOGGER.error("initVMResKeyMap2NetResKey: query vminfo error. vmInstanceIds={}", vmInstanceIds);
			LOGGER.error("initVMResKeyMap2NetResKey: ResourceOperationException e1", e1);
			throw new StackException(Integer.parseInt(e1.getCode()), e1.getMessage());
		}

	}

	/**
	 * Maps each VM id to the resource id cut from its resource key. A null list throws 5100002, an
	 * empty list returns an empty map, and an empty or uncuttable key throws 5100003.
	 */
	public Map<String, String> getResourceKeyIdsByVmIds(List<String> vmIdLst)
			throws StackException {
		Map<String, String> retur = new HashMap<String, String>();
		LOGGER.debug("Start getResourceKeyIdsByVmIds, vmIdLst is : {}", vmIdLst);
		if (null == vmIdLst) {
			LOGGER.error("getResourceKeyIdsByVmIds vmIdLst is null.");
			throw new StackException(5100002,
					"get getResourceKeyIdsByVmIds vmIdLst is null.");
		}
		if (vmIdLst.isEmpty()) {
			LOGGER.warn("getResourceKeyIdsByVmIds vmIdLst is empty.");
			return retur;
		}
		Map<String, String> resourceIdMap2Key = vmDbAccess.getResourceKeyByVmIds(vmIdLst);
		for (Map.Entry<String, String> entry : resourceIdMap2Key.entrySet()) {
			String resourceId = entry.getKey();
			String resourceKey = entry.getValue();
			if (StringUtils.isEmpty(resourceKey)) {
				LOGGER.error("get VMTemplate resourceKey failed, get VMTemplate resourceKey is null");
				throw new StackException(5100003, "get VMTemplate resourceKey is null.");
			}
			String resourceKeyCut = StringHelper.getResourceIdFromResourceKey(resourceKey);
			if (null == resourceKeyCut) {
				LOGGER.error("transfer resourceKey to resourceId failed, get VMTemplate resourceKey is :{}", resourceKey);
				throw new StackException(5100003, "transfer resourceKey to resourceId failed.");
			}
			retur.put(resourceId, resourceKeyCut);
		}
		LOGGER.debug("End getResourceKeyIdsByVmIds, result is : {}", retur);

		return retur;
	}

	/**
	 * Produces the connection set for the topology. It first adds missing VLB-to-network lines,
	 * then keeps existing lines that touch a VM resource and a VLB, and finally adds the
	 * VLB-to-template lines.
	 */
	private Set<TopoConnections> getResourceConnections(Set<String> resourceSet,
			JSONArray connections, Set<TopoConnections> vmToVlbConnSet, Set<VlbJsonBean> vlbSet, String appId) throws StackException {
		LOGGER.debug("[AME]getResourceConnections: resourceSet={} connections={}, vmToVlbConnSet={}, vlbSet={}", 
				new Object[]{resourceSet, connections, vmToVlbConnSet, vlbSet});
		
		Set<TopoConnections> resourceConnections = new HashSet<TopoConnections>();
		
		if (vlbSet != null) {
			for (VlbJsonBean vlb : vlbSet) {
				String frontNetworkId = vlb.getFrontNetworkId();
				String backNetworkId = vlb.getBackEndNetworkId();
				
				// Network ids are resolved to port groups within this stack; a network with no
				// port group has no key and gets no line.
				PortGroupBean frontNetwork = PORT_GROUP_DAO.selectByNetworkId(
						frontNetworkId, appId);
				PortGroupBean backNetwork = PORT_GROUP_DAO.selectByNetworkId(
						backNetworkId, appId);
				
				String frontNetworkKey = null;
				String frontNetworkKeyId = null;
				String backNetworkKey = null;
				String backNetworkKeyId = null;
				
				if (frontNetwork != null) {
					frontNetworkKey = frontNetwork.getResourceKey();
					frontNetworkKeyId = StringHelper.getResourceIdFromResourceKey(frontNetworkKey);
				}
				if (backNetwork != null) {
					backNetworkKey = backNetwork.getResourceKey();
					backNetworkKeyId = StringHelper.getResourceIdFromResourceKey(backNetworkKey);
				}
				
				// A VLB needs at least one resolvable network to get any line; with one side
				// resolved, only that side is linked.
				if (StringUtils.isEmpty(frontNetworkKeyId) && StringUtils.isEmpty(backNetworkKeyId)) {
					LOGGER.warn("getResourceConnections: frontNetworkKeyId and backNetworkKeyId both empty, just continue;");
		    		continue;
		    	}
				
				// 检查VLB到前端网络和VLB到后端网络的连线是否已存在
		    	boolean foundVLBFrontNetConn = false;
		    	boolean foundVLBBackNetConn = false;
		    	// Looks for an existing From=lbId, To=network-id line in the caller's array so it
		    	// is not added twice.
		    	int size = connections.size();
		    	for (int i=0; i<size; i++) {
		    		JSONObject newConnection = connections.getJSONObject(i);
		    		String connectionFrom = newConnection.optString("From");
		    		String connectionTo = newConnection.optString("To");
		    		if ((!StringUtils.isEmpty(frontNetworkKeyId)) 
		    				&& connectionFrom.equals(vlb.getLbId()) 
		    				&& connectionTo.equals(frontNetworkKeyId)) {
		    			foundVLBFrontNetConn = true;
		    		}
		    		if ((!StringUtils.isEmpty(backNetworkKeyId)) 
		    				&& connectionFrom.equals(vlb.getLbId()) 
		    				&& connectionTo.equals(backNetworkKeyId)) {
		    			foundVLBBackNetConn = true;
		    		}
		    	}
		    	
		    	if (!foundVLBFrontNetConn && !StringUtils.isEmpty(frontNetworkKeyId)) {
		    		JSONObject newConnection = new JSONObject();
					newConnection.accumulate("Id", generateConectionResKey());
					newConnection.accumulate("Type", CONNECTION_TYPE);
					newConnection.accumulate("From", vlb.getLbId());
					newConnection.accumulate("To", frontNetworkKeyId);
					// New lines are appended to the caller's connections array as well as returned
					// in the result set.
					connections.add(newConnection);
					
					TopoConnections vlbToFrontNetConn = new TopoConnections();
					vlbToFrontNetConn.setFrom(vlb.getLbId());
					vlbToFrontNetConn.setTo(frontNetworkKeyId);
					resourceConnections.add(vlbToFrontNetConn);
		    	}
		    	if (!foundVLBBackNetConn && !StringUtils.isEmpty(backNetworkKeyId)) {
		    		JSONObject newConnection = new JSONObject();
					newConnection.accumulate("Id", generateConectionResKey());
					newConnection.accumulate("Type", CONNECTION_TYPE);
					newConnection.accumulate("From", vlb.getLbId());
					newConnection.accumulate("To", backNetworkKeyId);
					connections.add(newConnection);
					
					TopoConnections vlbToBackNetConn = new TopoConnections();
					vlbToBackNetConn.setFrom(vlb.getLbId());
					vlbToBackNetConn.setTo(backNetworkKeyId);
					resourceConnections.add(vlbToBackNetConn);
		    	}
			}
			
		}
		

    	// Size is read again here, so lines appended above are also scanned.
    	int size = connections.size();
    	for (int i=0; i<size; i++) {
    		JSONObject newConnection = connections.getJSONObject(i);
    		String connectionFrom = newConnection.optString("From");
    		String connectionTo = newConnection.optString("To");
    		
    		// A connection is considered when either end is a VM resource id.
    		if (resourceSet.contains(connectionFrom)) {
    			TopoConnections sgToVmConnec = new TopoConnections();
				sgToVmConnec.setFrom(connectionFrom);
				sgToVmConnec.setTo(connectionTo);
				
				// continue also skips the To check for this entry, so a skipped line is never
				// retried from its other end.
				if (skipVLBConn(sgToVmConnec, vmToVlbConnSet, vlbSet)) {
					continue;
				}
				resourceConnections.add(sgToVmConnec);
    		}
    		if (resourceSet.contains(connectionTo)) {
    			TopoConnections sgToVmConnec = new TopoConnections();
				sgToVmConnec.setFrom(connectionFrom);
				sgToVmConnec.setTo(connectionTo);
				
				if (skipVLBConn(sgToVmConnec, vmToVlbConnSet, vlbSet)) {
					continue;
				}
				resourceConnections.add(sgToVmConnec);
    		}
    	}


		if (vmToVlbConnSet != null && !vmToVlbConnSet.isEmpty()) {
			resourceConnections.addAll(vmToVlbConnSet);
			LOGGER.debug("[AME]getResourceConnections: resourceConnections={}", resourceConnections);
			return resourceConnections;
		}
		LOGGER.debug("[AME]getResourceConnections: resourceConnections={}", resourceConnections);
		return resourceConnections;
	}
	
	/**
	 * Returns true, meaning drop the line, when it is already one of the VLB-to-template lines or
	 * when neither end is a known lbId. For example, a line from a VM resource to lbId "lb1" with
	 * "lb1" in vlbSet is kept, while a VM-to-network line with no VLB end is dropped. With an
	 * empty vlbSet, every line not matched above is dropped.
	 */
	private boolean skipVLBConn(TopoConnections connection, Set<TopoConnections> vmToVlbConnSet, Set<VlbJsonBean> vlbSet) {
		if (vmToVlbConnSet.contains(connection)) {
			return true;
		}
		
		// Match against vmToVlbConnSet relies on TopoConnections equality; the lbId scan compares
		// plain strings.
		for (VlbJsonBean e : vlbSet) {
			String lbId = e.getLbId();
			if (lbId.equals(connection.getFrom()) || lbId.equals(connection.getTo())) {
				return false;
			}
			
		}
		return true;
	}
	
	/**
	 * Returns the VLBs bound to one VM instance as beans carrying only name and id; the caller
	 * fills the rest. It never returns null.
	 */
	private Set<VlbJsonBean> getVmVlbSet(String vmId) {

		LOGGER.debug("Enter getVmVlbSet,vmId:{}", vmId);

		// Passes the CREATE_FAILED and CREATE_IN_PROGRESS statuses as the status filter of the
		// binding search.
		List<String> filterStatus = new ArrayList<String>();

		filterStatus.add(ResourceStatus.CREATE_FAILED.toString());
		filterStatus.add(ResourceStatus.CREATE_IN_PROGRESS.toString());
		List<IPBindInfoBean> bindVLB = null;
		try {
			// A failed lookup is only logged, so that VM simply contributes no VLBs and the
			// topology build continues.
			bindVLB = ipBindDao.searchBindVLBInfo(vmId, null, filterStatus);
		} catch (StackException e) {
			LOGGER.error("getVmVlbSet: vmId={}, filterStatus={}", 
					new Object[]{vmId, filterStatus});
			LOGGER.error("getVmVlbSet: StackException e", e);
		}

		Set<VlbJsonBean> vlbSet = new HashSet<VlbJsonBean>();
		VlbJsonBean vlbJson = null;
		if (bindVLB == null) {
			LOGGER.error("getVmVlbSet: bindVLB null");
			return vlbSet;
		}

		for (IPBindInfoBean e : bindVLB) {
			// Null rows in the binding list are ignored.
			if (e == null) {
				continue;
			}
			vlbJson = new VlbJsonBean(e.getLbName(), e.getLbId(), "");
			vlbSet.add(vlbJson);
		}
		LOGGER.debug("Leave getVmVlbSet, {}", vlbSet);
		return vlbSet;
	}

}
