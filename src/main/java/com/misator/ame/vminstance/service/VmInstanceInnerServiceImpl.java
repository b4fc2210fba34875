/*
 * Serves the GM::Instance resource type. Lifecycle calls such as check, create, start, stop,
 * describe, update and delete each go to a new per-operation service object, and lookups go to
 * database accessors. The largest part builds topology JSON for a stack's VMs. getVmTempTopoInfo
 * maps each VM instance id to template info, getVmInfoByStackFromIrm pages through the VMs listed
 * for the stack name and fills in domain ids, and convertToJSON turns each matched VM into an
 * object keyed by resource id. Ids beginning with "aws-" take a second path through the database
 * and HybridVmOp. Both paths build their Nics arrays by matching NIC IPs against the VLB bindings
 * from the shared VlbServiceProcessor.
 */
package com.misator.ame.vminstance.service;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.business.model.CustomizeResourceInfo;
import com.misator.ame.common.business.model.ResourceCreateInfo;
import com.misator.ame.common.business.model.ResourceUpdateParamsInfo;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResAttribute;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.vlb.business.impl.VlbServiceProcessor;
import com.misator.ame.vlb.model.IpBindVlbInfo;
import com.misator.ame.vmadapter.itfc.IVmAdapterInnerService;
import com.misator.ame.vmadapter.itfc.model.VmInstanceInfo;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;
import com.misator.ame.vmadapter.itfc.response.DescribeVmResponse;
import com.misator.ame.vmadapter.repository.VmInstanceDBAccessor;
import com.misator.ame.vmadapter.repository.db.model.VMInstanceBean;
import com.misator.ame.vminstance.business.impl.CheckVmInstanceService;
import com.misator.ame.vminstance.business.impl.CreateVmInstanceService;
import com.misator.ame.vminstance.business.impl.DeleteVmInstanceService;
import com.misator.ame.vminstance.business.impl.DescribeVmInstanceService;
import com.misator.ame.vminstance.business.impl.GetVmInstanceAttrService;
import com.misator.ame.vminstance.business.impl.StartVmInstanceService;
import com.misator.ame.vminstance.business.impl.StopVmInstanceService;
import com.misator.ame.vminstance.business.impl.UpdateVmInstanceService;
import com.misator.ame.vminstance.business.impl.VmInstanceCommonService;
import com.misator.ame.vminstance.business.impl.VmInstanceTopoService;
import com.misator.ame.vminstance.itfc.VmInstanceInnerService;
import com.misator.ame.vmtemplate.itfc.VmTemplateInnerService;
import com.misator.extern.irm.rpool.vm.model.request.ListVmInfoRequest;
import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.NicBaseInfo;
import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.VmBaseInfo;
import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.VmSpecBaseInfo;
import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.response.ListVmInfoResponse;
import com.huawei.goku.business.ssp.uportal.service.hybrid.HybridVmOp;
import com.huawei.goku.driver.virtualres.business.vm.model.Nic;
import com.huawei.goku.driver.virtualres.business.vm.model.VmConfig;
import com.huawei.goku.driver.virtualres.business.vm.model.VmInfo;
import com.huawei.goku.driver.virtualres.business.vm.model.VmStatus;
import com.huawei.goku.driver.virtualres.business.vt.model.common.ResultCodeIRMOnly;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;

public class VmInstanceInnerServiceImpl extends VmInstanceCommonService implements VmInstanceInnerService {
	private static final AppLogger LOGGER = AppLogger.getInstance(VmInstanceInnerServiceImpl.class);
	/**
	 * Separator used only to trim the trailing semicolon from the Ip and Mac strings in
	 * convertToJSON; the NIC loops themselves append a literal ";".
	 */
	private static final String SPIT_CHAR = ";";
	/**
	 * Shared by both NIC array builders to find which IPs of an instance are bound to a VLB.
	 */
	private VlbServiceProcessor vlbProcessor = new VlbServiceProcessor();
	/**
	 * Used by getVMInstanceJSONInStack to turn an aws- resource id into its EC2 instance id;
	 * getVmTemplateIDByVmIds creates its own accessor instead.
	 */
	private VmInstanceDBAccessor VM_DB_ACCESS = new VmInstanceDBAccessor();
	@Override
	public String getType() {
		// The same type string is written into the Type field of every VM JSON object built below.
		return "GM::Instance";
	}

	@Override
	public void check(TemplateResource tRes, Map<String, TemplateResource> sources, StackEnvironment stackEnv)
			throws StackException {
		// A new checker is made per call, so no validation state carries over between templates.
		new CheckVmInstanceService().check(tRes, sources, stackEnv);
	}

	@Override
	public boolean containAttr(String refAttr) {
		if (refAttr == null) {
			LOGGER.error("refAttr is null");
			return false;
		}
		//[PM] normalize refAttr with NFKC before checking it
		refAttr = Normalizer.normalize(refAttr, Normalizer.Form.NFKC);
		//[PM] here add judge for the case of attribute Status
		if ("Status".equals(refAttr)) {
			return true;
		}
		//[PM] here add judge for the case of attribute PhysicalID
		if ("PhysicalID".equals(refAttr)) {
			return true;
		}
		//[PM] here add judge for the case of attribute PrivateIp
		if ("PrivateIp".equals(refAttr)) {
			return true;
		}
		//[PM] here add judge for the case of attribute like Nics..*.IP,  such as
		//[PM] Nics.#0.IP, Nics.eth234.IP
		Pattern pattern = Pattern.compile("^Nics..*.IP$");
		Matcher matcher = pattern.matcher(refAttr);
		if (matcher.matches()) {
			return true;
		}
		
		
		// Anything else, including an empty string, is reported as unsupported with false.
		LOGGER.warn("it does not contains refAttr({})", refAttr);
		return false;
	}

	@Override
	public String create(ResourceCreateInfo createInfo) throws StackException {
		new CreateVmInstanceService().create(createInfo);
		// Returns the physical id read from createInfo after the create service has run, so
		// whatever id that service sets there is what the caller receives.
		return createInfo.getPhyID();
	}

	@Override
	public String getAttr(String resourcePhyID, String attrName, StackEnvironment stackEnv) throws StackException {
		return new GetVmInstanceAttrService().getAttr(resourcePhyID, attrName, stackEnv);
	}

	@Override
	public void delete(String resourcePhyID, StackEnvironment stackEnv, boolean forceDelete, boolean removeRelatedRes)
			throws StackException {
		new DeleteVmInstanceService().delete(resourcePhyID, stackEnv, forceDelete, removeRelatedRes);
	}

	@Override
	public void start(String resourcePhyID, StackEnvironment stackEnv) throws StackException {
		new StartVmInstanceService().start(resourcePhyID, stackEnv);
	}

	@Override
	public void stop(String resourcePhyID, StackEnvironment stackEnv) throws StackException {
		new StopVmInstanceService().stop(resourcePhyID, stackEnv);
	}

	@Override
	public StackResAttribute describe(String resourcePhyID, StackEnvironment stackEnv) throws StackException {
		return new DescribeVmInstanceService().describe(resourcePhyID, stackEnv);
	}


	@Override
	public List<StackResourceInfo> getResourceByKey(String stackId, String resourceId, String resourceKey)
			throws StackException {
		LOGGER.info("[AME]getResourceByKey: stackId={}, resourceKey={}", new Object[]{stackId, resourceKey});
		// Passes null as the last filter argument; the result is logged and returned as is,
		// whether null, empty or filled.
		List<StackResourceInfo> retur = vmDbAccess.getResourceByKey(stackId, resourceId, resourceKey, null);
		LOGGER.info("[AME]getResourceByKey: retur={}", retur);
		return retur;
	}

	@Override
	public Map<String, VmResourceBean> getResourceAttrByPhyIdStackId(String resourcePhyId, String stackId)
			throws StackException {
		return new DescribeVmInstanceService().getResourceAttrByPhyIdStackId(resourcePhyId, stackId);
	}

	@Override
	public void updateResourceStatus(ResourceUpdateParamsInfo updateInfo) throws StackException {
		new UpdateVmInstanceService().updateResourceStatus(updateInfo);
	}

	@Override
	public int getCountsByResourceId(String resourceId) throws StackException {
		return new DescribeVmInstanceService().getCountsByResourceId(resourceId);
	}
	@Override
	public StackResourceInfo selectByPhysicalID(String stackID, String phyID) {
		// A null or empty stack id or physical id returns null without touching the database.
		if (StringHelper.isNullOrEmpty(stackID) || StringHelper.isNullOrEmpty(phyID)) {
			LOGGER.error("stackID or phyID is null");
			return null;
		}
		return vmDbAccess.selectByPhysicalID(stackID, phyID);
	}

	@Override
	public Map<String, Object> getResourceTopoInfo(List<String> resourceIdLst, JSONArray connections,
			StackEnvironment stackEnv, Set<String> networkResKeyIdSet, Map<String, String> netResIdMap2NetResKey,
			Map<String, String> vmResKeyMap2NetResKey, Map<String, String> sgResKeyMap2NetResKey) throws StackException {
		return new VmInstanceTopoService().getResourceTopoInfo(resourceIdLst, connections, stackEnv, 
				netResIdMap2NetResKey, vmResKeyMap2NetResKey);
	}

	//[PM] builds the topology JSON of the VM instances in a stack, keyed by resource id
	@Override
	public Map<String, Object> getVMInstanceJSONInStack(List<String> vmIdLst, StackEnvironment stackEnv) throws StackException {
		LOGGER.debug("[AME]getVMInstanceJSONInStack: vmIdLst={}, stackEnv={}", new Object[]{vmIdLst, stackEnv});
		// A null list, a null environment or an empty stack name fails with 5100002 before any
		// remote call.
		if (vmIdLst == null || stackEnv == null || StringUtils.isEmpty(stackEnv.getStackName())) {
			LOGGER.error("getVMInstanceJSON failed, invalid input, vmId or stackEnv or stackEnv.getStackName() is null.");
			throw new StackException(5100002, "vmId or stackEnv or stackEnv.getStackName() is invalid.");
		}
		//[PM] to get the information of template first
		Map<String, Map<String,Object>> vmTemplateInfoMap = getVmTempTopoInfo(vmIdLst);
		//[PM] get vm info from irm by stack name
		List<VmInfo> vmInfoFromIrmLst = getVmInfoByStackFromIrm(stackEnv.getStackName());
				
		// An empty VM list ends the method here with an empty map, so the aws- instances below are
		// not looked up either.
		if(vmInfoFromIrmLst.isEmpty()){
			LOGGER.error("get VmInfoByStackFromIrm return is empty.");
			return new HashMap<String, Object>();
		}
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, Object> vmTempInfo = null;
		String shortId = null;
		//[PM] please note, here is only for the GM Vm instances
		for (VmInfo vmInfo : vmInfoFromIrmLst) {
			if (vmInfo == null) {
				LOGGER.warn("getVmInfoList vmInfoInIrm is null");
				continue;
			}
			// Template info is keyed by the short id, so the IRM long id is reduced to it before
			// lookup. VMs with no template entry are skipped.
			shortId = StringHelper.getIdFromIrmLongId(vmInfo.getId());
			vmTempInfo = vmTemplateInfoMap.get(shortId);
			if (vmTempInfo == null) {
				LOGGER.warn("The vm is not in ame db, vmInfo is : {}", vmInfo);
				continue;
			}
			// Entries from getVmTempTopoInfo carry resourceId. A later VM with the same resource
			// id overwrites the earlier one in the result.
			String resourceId = (String)vmTempInfo.get("resourceId");
			JSONObject vmJSON = convertToJSON(shortId, vmInfo, vmTempInfo);
			result.put(resourceId, vmJSON);
		}
		
		//[PM] here add ec2 instance information
		//[PM] step 1: filter from the input vm ids
		List<String> ec2VMIDs = new ArrayList<String>();
		for (String e : vmIdLst) {
			// Only ids with this prefix enter the EC2 path; the whole list was already used for
			// the template lookup above.
			if (e.startsWith("aws-")) {
				ec2VMIDs.add(e);
			}
		}
		for (String vmId : ec2VMIDs) {
			// Looks up by resource id; the stored VM instance id is the EC2 id that keys
			// vmTemplateInfoMap.
			VMInstanceBean vmInstanceBean = VM_DB_ACCESS.getVMInstanceByResourceId(vmId);
			if (vmInstanceBean == null) {
				LOGGER.warn("getVMInstanceJSONInStack: no vm found, by vm id ={}", vmId);
				continue;
			}
			String ec2InstId = vmInstanceBean.getVmInstanceId();
			LOGGER.info("getVMInstanceJSONInStack: test ec2InstId={}", ec2InstId);
			vmTempInfo = vmTemplateInfoMap.get(ec2InstId);
			LOGGER.info("getVMInstanceJSONInStack: vmTempInfo={}", vmTempInfo);
			if (vmTempInfo == null) {
				continue;
			}
			String resourceId = (String)vmTempInfo.get("resourceId");
			LOGGER.info("getVMInstanceJSONInStack: resourceId={}", resourceId);
			//[PM] retrieve ec2 vm info here
			JSONObject vmJSON = null;
			try {
				//[PM] a failure for one EC2 instance must not break the whole result
				vmJSON = convertEC2InstanceToJSON(ec2InstId, vmTempInfo);
			} catch (Throwable e) {
				LOGGER.error("getVMInstanceJSONInStack: ec2InstId={}", ec2InstId);
				LOGGER.error("getVMInstanceJSONInStack: Throwable e", e);
			}
			// Null here means the conversion threw or the instance was reported terminated; both
			// are left out of the result.
			if (vmJSON == null) {
				continue;
			}
			result.put(resourceId, vmJSON);
		}
		LOGGER.debug("[AME]getVMInstanceJSONInStack: result={}", result);
		return result;
	}
	
	private JSONObject convertEC2InstanceToJSON(String ec2InstId, Map<String, Object> vmTempInfo) {
		// Only the first VM of the response is used. An empty list or a null response throws,
		// which the caller catches and logs.
		ListVmInfoResponse listVMInfoResp = HybridVmOp.listVm(ec2InstId);
		VmBaseInfo vmBaseInfo = listVMInfoResp.getVms().get(0);
		JSONObject vmJSON = new JSONObject();
		if (vmBaseInfo.getStatus() != null) {
			// A null conversion result marks a terminated instance, while a missing status instead
			// yields unknown.
			VmStatus temp = VmStatus.convertFromEC2Status(vmBaseInfo.getStatus());
			if (temp == null) {
				//[PM] the ec2 instance is terminated, tell caller to ignore it
				LOGGER.error("convertEC2InstanceToJSON: vm terminated. ec2InstId={}", ec2InstId);
				return null;
			}
			vmJSON.accumulate("Status", temp.toString());
		} else {
			vmJSON.accumulate("Status", VmStatus.unknown.toString());
		}
		vmJSON.accumulate("Name", vmBaseInfo.getName());
		//[PM] the name doubles as description
		vmJSON.accumulate("Description", vmBaseInfo.getName());
		vmJSON.accumulate("Tag", vmBaseInfo.getTag());
		vmJSON.accumulate("DomainId", vmBaseInfo.getDomainId());
		// The EC2 id fills Id, Rid and VmId alike, whereas convertToJSON builds these from
		// separate fields.
		vmJSON.accumulate("Id", ec2InstId);
		vmJSON.accumulate("Rid", ec2InstId);
		vmJSON.accumulate("Type", "GM::Instance");
		vmJSON.accumulate("VmId", ec2InstId);
		
		StringBuilder ipStr = new StringBuilder();
		StringBuilder macStr = new StringBuilder();
		if (vmBaseInfo.getVmSpecInfo() != null && vmBaseInfo.getVmSpecInfo().getNics() != null) {
			for (NicBaseInfo nic : vmBaseInfo.getVmSpecInfo().getNics()) {
				if (StringUtils.isNotEmpty(nic.getIp())) {
					ipStr.append(nic.getIp());
					ipStr.append(";");
				}
				if (StringUtils.isNotEmpty(nic.getMac())) {
					macStr.append(nic.getMac());
					macStr.append(";");
				}
			}
		}
		vmJSON.accumulate("Ip", ipStr.toString());
		vmJSON.accumulate("Mac", macStr.toString());
		
		// Creation time goes through DateTimeHelper.transformUTC2DST, as in convertToJSON.
		vmJSON.accumulate("CreateTime", DateTimeHelper.transformUTC2DST(vmBaseInfo.getCreateTime()));
		vmJSON.accumulate("OsType", vmBaseInfo.getOsVersion());
		vmJSON.accumulate("Nics", getEC2InstanceNicArray(vmBaseInfo, ec2InstId));
		// Softwares comes from the template info. No InitPw or HypervisorId is written for EC2
		// instances, and their NIC entries carry no NetworkId.
		vmJSON.accumulate("Softwares", vmTempInfo.get("Softwares"));
		LOGGER.info("convertEC2InstanceToJSON: vmJSON={}", vmJSON);
		return vmJSON;
	}
	/**
	 * Combines live IRM data for one VM with the template's Softwares list; shortId becomes Id and
	 * is also the key for the VLB lookup in the Nics array.
	 */
	private JSONObject convertToJSON(String shortId, VmInfo vmInfo, Map<String, Object> vmTempInfo) {
		JSONObject vm = new JSONObject();
		vm.accumulate("Name", vmInfo.getName());
		vm.accumulate("Description", vmInfo.getDescription());
		vm.accumulate("Tag", vmInfo.getTag());
		vm.accumulate("DomainId", vmInfo.getDomainId());
		vm.accumulate("HypervisorId", String.valueOf(vmInfo.getHypervisorId()));
		if (vmInfo.getStatus() != null) {
			vm.accumulate("Status", vmInfo.getStatus().toString());
		} else {
			vm.accumulate("Status", VmStatus.unknown.toString());
		}
		vm.accumulate("Id", shortId);
		StringBuilder vmRidBuilder = new StringBuilder();
		// Rid joins the hypervisor id and the IRM rid with "$", e.g. hypervisor 3 and rid i-00A
		// give "3$i-00A".
		vmRidBuilder.append(String.valueOf(vmInfo.getHypervisorId()))
		            .append("$")
		            .append(vmInfo.getRid());
		vm.accumulate("Rid", vmRidBuilder.toString());
		vm.accumulate("Type", "GM::Instance");
		vm.accumulate("VmId", vmInfo.getVmVisibleId());
		
		StringBuilder ipStr = new StringBuilder();
		StringBuilder macStr = new StringBuilder();
		if (vmInfo.getVmConfig() != null && vmInfo.getVmConfig().getNics() != null) {
			for (Nic nic : vmInfo.getVmConfig().getNics()) {
				if (StringUtils.isNotEmpty(nic.getIp())) {
					ipStr.append(nic.getIp());
					ipStr.append(";");
				}
				if (StringUtils.isNotEmpty(nic.getMac())) {
					macStr.append(nic.getMac());
					macStr.append(";");
				}
			}
		}
		LOGGER.debug("ipStr is={}, macStr is={} ", new Object[]{ipStr.toString(), macStr.toString()});
		if(ipStr.lastIndexOf(SPIT_CHAR)>0){
			ipStr = ipStr.deleteCharAt(ipStr.length() -1);
		}
		if(macStr.lastIndexOf(SPIT_CHAR)>0){
			macStr = macStr.deleteCharAt(macStr.length() -1);
		}
		vm.accumulate("Ip", ipStr.toString());
		vm.accumulate("Mac", macStr.toString());
		vm.accumulate("CreateTime", DateTimeHelper.transformUTC2DST(vmInfo.getCreatTime()));
		// InitPw falls back to an empty string when the OS or its password is missing, so the key
		// is always present.
		if (vmInfo.getOs() != null && StringUtils.isNotEmpty(vmInfo.getOs().getPassword())) {
			vm.accumulate("InitPw", vmInfo.getOs().getPassword());
		} else {
			vm.accumulate("InitPw", "");
		}
		// Falls back to the literal "unkown" when OS info or its type is absent.
		if (vmInfo.getOs() != null && vmInfo.getOs().getOsType() != null) {
			vm.accumulate("OsType", vmInfo.getOs().getOsType());
		} else {
			vm.accumulate("OsType", "unkown");
		}
		vm.accumulate("Nics", getVMInstanceNicArray(vmInfo, shortId));
		vm.accumulate("Softwares", vmTempInfo.get("Softwares"));
		return vm;
	}
	
	/**
	 * A null or empty stack name fails with 5100002 before any request is sent.
	 */
	public List<VmInfo> getVmInfoByStackFromIrm(String stackName) throws StackException {
		LOGGER.debug("Enter getVmInfoByStackFromIrm, stackName is : {}", stackName);
		if (StringUtils.isEmpty(stackName)) {
			LOGGER.error("getVmInfoByStackFromIrm,  stackName is null.");
			throw new StackException(5100002,
					"getVmInfoByStackFromIrm,  stackName is null.");
		}
		ListVmInfoRequest request = new ListVmInfoRequest();
		// The stack name is the filter group, so only that stack's VMs are listed; the same
		// request object carries the offset from page to page.
		request.setFilterGroup(stackName);
		com.huawei.goku.driver.virtualres.business.vm.model.response.ListVmInfoResponse response = null;
		com.huawei.goku.driver.virtualres.business.vm.model.response.ListVmInfoResponse allFMResponse = null;
		List<VmInfo> vmInfoFromIrmLst = new ArrayList<VmInfo>();
		int curVmNum = 0;
		boolean flag = false;
		// A StackException thrown inside this loop keeps its code (5100003 or 5102721); any other
		// exception is rethrown as 5100003.
		try {
			do {
				//[PM] page through the list by offset until all instances are fetched
				response = RemoteInstFactory.getVMServiceInst().listVmInfo(request);
				// A null response or list gives 5100003, and a non-success result code gives
				// 5102721.
				if ((response == null) || (response.getVmInfoList() == null)) {
					LOGGER.error("listVmInfo failed.");
					throw new StackException(5100003, "listVmInfo failed");
				}
				if (!ResultCodeIRMOnly.SUCCESS.equals(response.getResultCode())) {
					LOGGER.error("listVmInfo failed.");
					throw new StackException(5102721, "listVmInfo failed");
				}
				// The FM listing is called with the same request and offset, and its entries only
				// supply domain ids, copied by matching id. A null FM response or a null VM id
				// raises an exception that the outer catch turns into 5100003.
				allFMResponse = RemoteInstFactory.getVMServiceInst().listAllVmInfoInFM(request);
				List<VmInfo> allFMVmInfo = allFMResponse.getVmInfoList();
				List<VmInfo> vmInfos = response.getVmInfoList();
				VmInfo index = null;
				if(allFMVmInfo!=null){
					for(VmInfo vm : vmInfos){
						index = null;
						for(VmInfo vmFM : allFMVmInfo){
							if(vm.getId().equals(vmFM.getId())){
								index = vmFM;
								break;
							}
						}
						if(index!=null){
							vm.setDomainId(index.getDomainId());
						}
					}
				}
				// Sets the same list back; the domain ids were already written into its entries in
				// place.
				response.setVmInfoList(vmInfos);
				vmInfoFromIrmLst.addAll(response.getVmInfoList());
				curVmNum += response.getVmInfoList().size();
				// Paging stops once the running count reaches getTotalPage() or a page comes back
				// empty, and the next request starts at that count. With a total of 250 and pages of
				// 100, offsets 100 and 200 are requested and the loop ends after 250 entries.
				flag = response.getTotalPage() > curVmNum && !response.getVmInfoList().isEmpty();
				if (flag) {
					request.setOffset(curVmNum);
				}
			} while (flag);
		} catch (StackException e) {
			throw e;
		} catch (Exception e) {
			LOGGER.error("call VMService . listVmInfo error, e", e);
			throw new StackException(5100003, "call VMService listVmInfo failed.");
		}
		
		LOGGER.debug("Leave getVmInfoByStackFromIrm. vmInfoFromIrmLst={}", vmInfoFromIrmLst);
		return vmInfoFromIrmLst;
	}
	/**
	 * For an EC2 instance, returns an empty array when the info or its spec is null. Otherwise it
	 * holds one object per NIC with Name, Ip and VLB binding but no NetworkId.
	 */
	private JSONArray getEC2InstanceNicArray(VmBaseInfo vmBaseInfo, String ec2InstId) {
		JSONArray retur = new JSONArray();
		if (vmBaseInfo == null) {
			LOGGER.warn("getEC2InstanceNicArray: vmBaseInfo null");
			return retur;
		}
		VmSpecBaseInfo vmSpec = vmBaseInfo.getVmSpecInfo();
		if (vmSpec == null) {
			LOGGER.warn("getEC2InstanceNicArray: vmSpec null");
			return retur;
		}
		List<NicBaseInfo> nics = vmSpec.getNics();
		// The processor returns bindings grouped by instance id, so this instance's list is taken
		// from the map. A null map leaves bindVLBs null, and every NIC then gets Vlb false.
		Map<String, List<IpBindVlbInfo>> vmBindVLBInfo = vlbProcessor.getIPBindVlbInfo(ec2InstId);
		List<IpBindVlbInfo> bindVLBs = null;
		if (vmBindVLBInfo != null) {
			bindVLBs = vmBindVLBInfo.get(ec2InstId);
		}
		for (NicBaseInfo nic: nics) {
			String ip = nic.getIp();
			String vlbId = getBindedVLBIdByIp(ip, bindVLBs);
			JSONObject jsonObj = new JSONObject();
			jsonObj.accumulate("Name", nic.getName());
			// Vlb is the string "true" or "false", depending on whether a VLB id was found for the
			// NIC's IP.
			jsonObj.accumulate("Vlb", Boolean.toString(vlbId != null));
			jsonObj.accumulate("VlbId", vlbId);
			jsonObj.accumulate("Ip", ip);
			retur.add(jsonObj);
		}
		LOGGER.info("getEC2InstanceNicArray: retur={}", retur);
		return retur;
	}
	/**
	 * Works like getEC2InstanceNicArray but for IRM VMs, and also writes each NIC's network id as
	 * a decimal string.
	 */
	private JSONArray getVMInstanceNicArray(VmInfo vmInfo, String vmInstanceId) {
		JSONArray retur = new JSONArray();
		if (vmInfo == null) {
			LOGGER.warn("getVMInstanceNicArray: vmInfo null");
			return retur;
		}
		VmConfig vmConfig = vmInfo.getVmConfig();
		if (vmConfig == null) {
			LOGGER.warn("getVMInstanceNicArray: vmConfig null");
			return retur;
		}
		List<Nic> nics = vmConfig.getNics();
		// Keyed by the short id that convertToJSON passes in as vmInstanceId.
		Map<String, List<IpBindVlbInfo>> vmBindVLBInfo = vlbProcessor.getIPBindVlbInfo(vmInstanceId);
		List<IpBindVlbInfo> bindVLBs = null;
		if (vmBindVLBInfo != null) {
			bindVLBs = vmBindVLBInfo.get(vmInstanceId);
		}
		for (Nic nic: nics) {
			String ip = nic.getIp();
			String vlbId = getBindedVLBIdByIp(ip, bindVLBs);
			JSONObject jsonObj = new JSONObject();
			jsonObj.accumulate("Name", nic.getName());
			jsonObj.accumulate("NetworkId", Long.toString(nic.getNetworkIdUsedByNic()));
			jsonObj.accumulate("Vlb", Boolean.toString(vlbId != null));
			jsonObj.accumulate("VlbId", vlbId);
			jsonObj.accumulate("Ip", ip);
			retur.add(jsonObj);
		}
		LOGGER.info("getVMInstanceNicArray: retur={}", retur);
		return retur;
	}
	/**
	 * Returns the LB id from the first binding whose IP equals ip. It returns null when the list
	 * is null or empty, when ip is null or when no IP matches.
	 */
	private String getBindedVLBIdByIp(String ip, List<IpBindVlbInfo> bindVLBs) {
		String retur = null;
		if (bindVLBs == null) {
			return retur;
		}
		if (bindVLBs.isEmpty()) {
			return retur;
		}
		for (IpBindVlbInfo e: bindVLBs) {
			String bindedIP = e.getIp();
			if (ip != null && ip.equals(bindedIP)) {
				// Only the first listener is read, so a binding with several listeners reports a
				// single LB id.
				retur = e.getVlbListenerList().get(0).getLbId();
				break;
			}
		}
		LOGGER.info("getBindedVLBIdByIp: retur={}", retur);
		return retur;
	}
	/**
	 * Maps each VM instance id to its topology info. getVMInstanceJSONInStack reads resourceId
	 * from each entry, and the converters read Softwares.
	 */
	private Map<String, Map<String,Object>> getVmTempTopoInfo(List<String> vmIds) throws StackException {
		DescribeVmResponse resp = null;
		try {
			// Any exception from creating or calling the adapter becomes 5100003. A null response
			// also gives 5100003, while a non-zero error code is rethrown with that same code.
			IVmAdapterInnerService vmInnerService = InternalServiceFactory.newService(IVmAdapterInnerService.class);
			resp = vmInnerService.describeVmInfo(vmIds);
		} catch (Exception e) {
			LOGGER.error("call IVmAdapter. getVmAdapterInst describeVmInfo error");
			throw new StackException(5100003,
					"call IVmAdapter describeVmInfo failed.");
		}
		if (resp == null) {
			LOGGER.error("describeVmInfo failed.");
			throw new StackException(5100003, "describeVmInfo failed");
		}
		if (resp.getErrorCode() != 0) {
			LOGGER.error("describeVmInfo failed.");
			throw new StackException(resp.getErrorCode(), "describeVmInfo failed");
		}
		List<VmInstanceInfo> vmLstFromDB = resp.getVmList();
		VmTemplateInnerService vmTemplateImpl = InternalServiceFactory.newService(VmTemplateInnerService.class);
		Map<String,Map<String,Object>> vmTemplateInfoMap = new HashMap<String, Map<String,Object>>();
		Map<String, Object> vmTempInfo = null;
		for (VmInstanceInfo vm : vmLstFromDB) {
			// VMs whose creation failed and VMs without an instance id get no entry, so
			// getVMInstanceJSONInStack skips them.
			if(StackResourceStatus.CREATE_FAILED.getValue().equals(vm.getVmStatus())){
				continue;
			}
			if (vm.getVmInstanceID() == null) {
				continue;
			}
			// Without a template id, a stub takes the place of template data. It holds the
			// resource id parsed from the resource key plus empty Nics and Softwares arrays.
			if (StringUtils.isEmpty(vm.getVmTemplateID())) {
				String vmResKey = vm.getVmResKey();
				String vmResId = StringHelper.getResourceIdFromResourceKey(vmResKey);
				vmTempInfo = new HashMap<String, Object>();
				vmTempInfo.put("resourceId", vmResId);
				vmTempInfo.put("Nics", new JSONArray());
				vmTempInfo.put("Softwares", new JSONArray());
				vmTemplateInfoMap.put(vm.getVmInstanceID(), vmTempInfo);
				continue;
			}
			// Otherwise the template service supplies the map; a repeated instance id keeps the
			// last entry.
			vmTempInfo = vmTemplateImpl.getInsTopoInfoFromVMTemplate(vm.getVmTemplateID());
			vmTemplateInfoMap.put(vm.getVmInstanceID(), vmTempInfo);
		}
		return vmTemplateInfoMap;
	}
	public List<String> getVmRidsByVmIds(List<String> vmIds) {
		LOGGER.debug("Enter getVmRidsByVmIds, vmIds is : {}", vmIds);
		// Calls getVmInstanceInfo with only the id list set. It returns null when that lookup
		// does, and otherwise collects the non-null VM instance ids.
		List<VmInstanceInfo> vmInstanceInfoLst = getVmInstanceInfo(vmIds, null, null, null);
		if (vmInstanceInfoLst == null) {
			LOGGER.error("getVmInstanceInfo failed, getVmInstanceInfo return null.");
			return null;
		}
		List<String> vmRids = new ArrayList<String>();
		for (VmInstanceInfo vmInfo : vmInstanceInfoLst) {
			if (vmInfo == null || vmInfo.getVmInstanceID() == null) {
				continue;
			}
			vmRids.add(vmInfo.getVmInstanceID());
		}
		LOGGER.debug("Leave getVmRidsByVmIds, vmRids is : {}", vmRids);
		return vmRids;
	}
	@Override
	public List<String> getResourceKeyIdsByVmIds(List<String> vmIdLst) throws StackException {
		// Only the map's values, the resource keys, are returned, in the map's iteration order.
		Map<String, String> resourceIdMap2Key = new VmInstanceTopoService().getResourceKeyIdsByVmIds(vmIdLst);
		List<String> retur = new ArrayList<String>(resourceIdMap2Key.values());
		return retur;
	}
	
	@Override
	public Map<String, String> getVmTemplateIDByVmIds(List<String> vmIDs) 
			throws StackException{
		Map<String, String> vmPhyIdTemplateId = new HashMap<String, String>();
		// Maps each VM id to its template id. A fresh accessor is created per call, and a repeated
		// VM id keeps the last template id.
		List<VMInstanceBean> vmInstanceList = new VmInstanceDBAccessor().getVMInstanceListByResourceIds(vmIDs);
		for (VMInstanceBean e: vmInstanceList) {
			vmPhyIdTemplateId.put(e.getVmId(), e.getVmTemplateId());
		}
		return vmPhyIdTemplateId;
	}
	
	@Override
	public void createCustomizeResource(CustomizeResourceInfo createInfo) throws StackException {
		LOGGER.debug("Enter createCustomizeResource.");
		// Gets the adapter from the service factory on each call and passes createInfo unchanged
		// to customizeVm.
		IVmAdapterInnerService vmInnerService = InternalServiceFactory.newService(IVmAdapterInnerService.class);
		vmInnerService.customizeVm(createInfo);
		LOGGER.debug("Leave createCustomizeResource.");
	}

	
}
