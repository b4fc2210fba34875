/*
 * Creates a scaling group through the remote scaling service and blocks until the group reaches a
 * final status. createSGImpl validates the create info and resolves the group's VM template from
 * the stack environment. It builds the create request from the group properties, the policies and
 * stack-wide data, then sends it. It then polls the group's status through SGCommonOperate and
 * hands the wait result to parseCreateResult, which on failure queries the group's basic info to
 * turn the backend error code into a StackException. Every failure surfaces as a StackException,
 * and a normal return means the group was created.
 */
package com.misator.ame.scalinggroup.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.common.business.model.ResourceCreateInfo;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.policymanager.itfc.ingroup.model.Policy;
import com.misator.ame.scaling.itfc.model.ScalingGroupBasicInfo;
import com.misator.ame.scaling.itfc.request.CreateAutoScalingGroupRequest;
import com.misator.ame.scaling.itfc.response.CreateAutoScalingGroupResponse;
import com.misator.ame.scalinggroup.business.model.WaitingSGOperateRequest;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.vmtemplate.business.constants.VMTemplateData;

import java.util.List;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.wcc.framework.log.AppLogger;

public class CreateSGImpl {
	
	private final AppLogger LOGGER = AppLogger.getInstance(CreateSGImpl.class);
	/*
	 * Description          : 创建ScalingGroup
	 * @param createInfo    :ScalingGroup创建信息
	 * @return 
	 * @throws StackException :参数不合法或创建失败
	 * @see
	 */
	public void createSGImpl(ResourceCreateInfo createInfo) throws StackException{
		LOGGER.debug("Enter createSGImpl. createInfo={}", createInfo);
		
		// check() is called only on a non-null createInfo, and every getter used below assumes it
		// passed.
		if (createInfo == null || !createInfo.check()) {
			LOGGER.error("create ScalingGroup error, parameter is unavaliable");
			throw new StackException(5100001, "request parameter is unavaliable");
		}
		
		JSONObject properties = createInfo.getProperties();
		String resourcePhyID = createInfo.getPhyID();
		StackEnvironment stackEnv = createInfo.getStackEnv();
		String resourceKey = createInfo.getResourceKey();
		
		JSONObject propertiesValue = null;
		try{
			// getJSONObject throws JSONException when Properties is absent or not an object, and
			// that is turned into an invalid-parameter error.
			propertiesValue = properties.getJSONObject("Properties");
		} catch(JSONException e) {
			LOGGER.error("properties({}) doesn't contains Properties, phyID({}).", properties, resourcePhyID);
			throw new StackException(5100002, "properties doesn't contains Properties.", e);
		}
		
		String vmTemplatePhyID = VMTemplateData.getStringFromJson(propertiesValue, "VmTemplateID");
		// The VM template is resolved by its physical ID through the stack environment's
		// VM-to-group map, so it must already be present there when the group is created.
		TemplateResource vmRes = stackEnv.getVmToSGMap().get(vmTemplatePhyID);
		if(vmRes == null) {
			LOGGER.error("can not find vmtemplate when create scalinggroup, vmtemplate phyID : {}", vmTemplatePhyID);
			throw new StackException(5100002, "Vmtemplate resource is no exist.");
		}
		// The VM template's name is needed only to look up its main NIC name in
		// stackEnv.getMainNics() further down.
		String vmTemplateName = ((JSONObject)vmRes.getCur().getJson().get("Properties")).optString("Name");
		String groupName = propertiesValue.optString("Name");
		List<Policy> policyList = SGCommonOperate.getInstance().getPolicyFromJson(propertiesValue, resourcePhyID);
		// Only a null list is treated as a parse error; an empty list means a group without
		// policies and is sent as such.
		if(policyList == null){
			LOGGER.error("formate policy from json error");
            throw new StackException(5100002, "ScalingGroup json is invalid.");
        }
		
		LOGGER.info("createSGImpl: vmTemplateName={}", vmTemplateName);
		
		CreateAutoScalingGroupRequest request = new CreateAutoScalingGroupRequest(stackEnv.getUserInfo().getUserID(),stackEnv.getUserInfo().getUserRole());
		request.setAppId(stackEnv.getStackId());
		request.setGroupId(resourcePhyID);
		request.setGroupResKey(resourceKey);
		request.setGroupName(groupName);
		// optInt sends 0 for any size, cooldown or capacity missing from Properties, and no range
		// check is done here.
		request.setMaxSize(propertiesValue.optInt("MaxSize"));
		request.setMinSize(propertiesValue.optInt("MinSize"));
		request.setCooldown(propertiesValue.optInt("Cooldown"));
		request.setDesiredCapacity(propertiesValue.optInt("DesiredCapacity"));
		// The whole current JSON of the VM template resource is serialized and sent as the
		// template body, together with its resource key.
		request.setVmTemplateBody(vmRes.getCur().getJson().toString());
		request.setVmTemplateResKey(vmRes.getKey());
		request.setMainNicName(stackEnv.getMainNics().get(vmTemplateName));
		request.setPolicies(policyList);
		request.setvDCId(stackEnv.getVdcID());
		request.setVlbListenerInfos(stackEnv.getVlbListeners());
		CreateAutoScalingGroupResponse response = null;
		try {
			response = RemoteInstFactory.getScalingInst().createAutoScalingGroup(request);
		} catch(Exception e) {
			LOGGER.error("call IScaling.createAutoScalingGroup error", e);
			throw new StackException(5100003, "call IScaling.createAutoScalingGroup error");
		}
		
		if(response == null) {
			LOGGER.error("create ScalingGroup response is null");
			throw new StackException(5102803, new String[]{groupName}, "Create ScalingGroup retrun nulll");
		} else if (response.getResult() != 0) {
			LOGGER.error("create ScalingGroup failed, respone : {}", response);
			throw new StackException(5102803, new String[]{groupName}, "Create ScalingGroup failed!");
		}
		
		// 在扩容组返回的创建时长上追加等待时间
		int sgCreateTime = response.getSgCreateTime() + 1800000;
		LOGGER.info("create ScalingGroup, sgCreateTime : {}", sgCreateTime);
		// The wait succeeds on CREATE_COMPLETE and stops early on CREATE_FAILED, each passed as
		// its status value string.
		WaitingSGOperateRequest rqt = new WaitingSGOperateRequest.Builder(stackEnv.getUserInfo().getUserID(), 
										stackEnv.getUserInfo().getUserRole(), resourcePhyID,"create")
										.targetStatus(StackResourceStatus.CREATE_COMPLETE.getValue())
										.failTargetStatus(StackResourceStatus.CREATE_FAILED.getValue())
										.maxTime(sgCreateTime)
										.eachTime(10000)
										.build();
		int result;
		try {
			result = SGCommonOperate.getInstance().waitSGOperateComplete(rqt);	
		} catch(StackException e) {
				LOGGER.error("create ScalingGroup error, resourcePhyID : {}", resourcePhyID);
				throw new StackException(5102803, new String[]{groupName}, "Wait ScalingGroup operating error");
			
		}
		this.parseCreateResult(result, resourcePhyID, groupName);
		LOGGER.debug("Leave createSGImpl, response : {}", response);
		return;
	}
	
	/**
	 * Maps the wait result: -1 leads to a query of the group's error code, 1 is a timeout, and any
	 * other value returns as success.
	 */
	private void parseCreateResult(int result, String phyID, String groupName) throws StackException {
		ScalingGroupBasicInfo baseInfo = null;
		if(result == -1) {
			try{
				// Any exception while querying basic info, or a null result, is reported as a
				// plain create failure, since the backend cause cannot be read.
				baseInfo = SGCommonOperate.getInstance().getScalingBaseInfo(phyID);
			} catch(Exception e) {
				LOGGER.error("call IScaling.querySGBasicInfo error", e);
				throw new StackException(5102803, new String[]{groupName}, "create ScalingGroup failed");
			}
			if (baseInfo == null) {
				LOGGER.error("call IScaling.querySGBasicInfo failed");
				throw new StackException(5102803, new String[]{groupName}, "create ScalingGroup failed");
			}
			String errorCode = baseInfo.getErrorCode();
			// The error message parameters are passed on as the VM instance name in the resulting
			// error.
			String vmInstanceName = baseInfo.getErrorMessageParameters();
			// Backend 5102749 maps to 5102812, 5103201 or 5103203 (VLB binding) map to 5102813,
			// and any other code except "0" maps to 5102804. A null error code is not "0" and so
			// gives 5102804, while "0" returns normally even though the wait reported -1.
			if ("5102749".equals(errorCode)) {
				LOGGER.error("create ScalingGroup failed({}), resourcePhyID : {},", errorCode, phyID);
				throw new StackException(5102812, new String[]{groupName, vmInstanceName}, "create ScalingGroup failed");
			} else if (Integer.toString(5103201).equals(errorCode) 
				|| Integer.toString(5103203).equals(errorCode)) {
				LOGGER.error("create ScalingGroup failed({}), bind vlb faile, resourcePhyID : {}", errorCode, phyID);
				throw new StackException(5102813, new String[]{groupName, vmInstanceName}, "create ScalingGroup failed");
			} else if (!String.valueOf(0).equals(errorCode)) {
				LOGGER.error("create ScalingGroup failed({}), resourcePhyID : {}", errorCode, phyID);
				throw new StackException(5102804, new String[]{groupName, vmInstanceName}, "create ScalingGroup failed");
			}
			return;
		} else if(result == 1) {
			LOGGER.error("create ScalingGroup time out, resourcePhyID : {}", phyID);
			throw new StackException(5102805, new String[]{groupName}, "create ScalingGroup time out");
		}
		LOGGER.debug("create ScalingGroup success!");
		return;
	}
}
