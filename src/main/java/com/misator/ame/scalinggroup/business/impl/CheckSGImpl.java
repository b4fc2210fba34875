/*
 * Validates a scaling group resource from a stack template before anything is created, throwing a
 * StackException with a specific code at the first rule it breaks. checkSGImpl reads the
 * resource's properties and checks the name, description, size bounds, desired capacity and
 * cooldown in turn. It then checks the raw template node for a single VM template reference, and
 * finally has the remote group policy service check any custom policies. Nothing is stored; a
 * normal return means every check passed, so each later check can assume the earlier ones held.
 */
package com.misator.ame.scalinggroup.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.common.constants.JsonNode;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.JsonHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.policymanager.itfc.ingroup.model.Policy;
import com.misator.ame.policymanager.itfc.ingroup.request.CheckGroupPolicyRequest;
import com.misator.ame.policymanager.itfc.ingroup.response.CheckGroupPolicyResponse;
import com.misator.ame.software.business.impl.RemoteInstFactory;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.wcc.framework.log.AppLogger;

public class CheckSGImpl {
	
	private final AppLogger LOGGER = AppLogger.getInstance(CheckSGImpl.class);
	
	/*
	 * Description          : 检查扩容组合法性
	 * @param tRes          :扩容组信息
	 * @param sources		:template资源
	 * @param stackEnv      :堆栈信息
	 * @return void
	 * @throws StackException :扩容组参数不合法
	 * @see
	 */
	public void checkSGImpl(TemplateResource tRes, Map<String, TemplateResource> sources, StackEnvironment stackEnv) throws StackException {
		LOGGER.debug("Enter checkSGImpl");
		// A null result means the resource has no usable properties object; every later step reads
		// from propertiesValue, so this guard must come first.
		JSONObject propertiesValue = JsonHelper.checkPropertitiesValid(tRes);
		if (null == propertiesValue) {
			LOGGER.error("scalinggroup's propertiesValue is invalid : {}", tRes);
			throw new StackException(5100002, "scalinggroup's propertiesValue is invalid. ");
		}
		LOGGER.info("Get check , propertiesValue is : {}" , propertiesValue);
		
		// optString gives an empty string for a missing Name, so an absent name reaches the checks
		// below as an empty string rather than null.
		String name = propertiesValue.optString("Name");
		// 检查name合法性
		if (StringHelper.isOutOfBound(name, 1, 256)) {
			LOGGER.error("scalinggroup name length is out of bound, name : {}", name);
			throw new StackException(5102715, "the scalinggroup name is out of bound, name is:" + name);
		}
		
		if (!StringHelper.isNameValid(name)) {
			LOGGER.error("scalinggroup name is invalid, name : {}", name);
			throw new StackException(5102715, new String[]{name}, "the scalinggroup name contains invalid byte, name is:" + name);
		}

		// 检查description长度
		String desc = propertiesValue.optString("Description");
		// Only lengths above 1024 characters are rejected: a description of exactly 1024 passes,
		// and an absent one passes as empty.
		if (null != desc && desc.length() > 1024) {
			LOGGER.error("the length of description({}) is too long.", desc);
			throw new StackException(5102716, new String[]{name},"the description's length is to loog.");
		}
		
		// optInt yields 0 for a missing or non-numeric value, so an absent MaxSize or MinSize
		// fails the lower bound of 1. Both must lie in 1..200 with MinSize not above MaxSize; for
		// example MinSize 5 with MaxSize 3 is rejected, while MinSize 3 with MaxSize 5 passes.
		int max = propertiesValue.optInt("MaxSize");
		int min = propertiesValue.optInt("MinSize");
		if (max < 1 || max > 200 || min < 1 || min > 200 || max < min) {
			LOGGER.error("MinSize or MaxSize is invalid");
			throw new StackException(5101204, new String[]{name}, "MinSize or MaxSize is invalid");
		}

		// 检查GroupBasicInfo(DesiredCapacity,Cooldown)合法性
		int desiredCapacity = propertiesValue.optInt("DesiredCapacity");
		// DesiredCapacity is bounded by 1 and by the already validated MaxSize, not by MinSize:
		// with MinSize 3 and MaxSize 5, a value of 2 passes and 6 is rejected.
		if (desiredCapacity < 1 || desiredCapacity > max) {
			LOGGER.error("desiredCapacity is invalid : {}", desiredCapacity);
			throw new StackException(5101205, new String[]{name}, "desiredCapacity is invalid.");
		}

		int cooldown = propertiesValue.optInt("Cooldown");
		// Both 0 and 30 are accepted, and a missing value reads as 0, so it passes.
		if (cooldown < 0 || cooldown > 30) {
			LOGGER.error("cooldown is invalid : {}", cooldown);
			throw new StackException(5101206, new String[]{name}, "cooldown is invalid.");
		}

		// The VM reference is read from the resource's current JSON node rather than from
		// propertiesValue, so the check works on the node's raw JSON.
		JsonNode jsonNode = tRes.getCur();
		// 检查VM template合法性
		checkSgVmRef(jsonNode, name);
		
		// 检查自定义策略合法性
        checkPolicy(propertiesValue, name);
		
		LOGGER.debug("Leave checkSGImpl, check success!");
		return;
	}
	
	/**
	 * Requires Properties.VmTemplateID to be a single object whose Ref value is a JSON array, and
	 * maps each way of failing to its own error code. It always returns true when it returns at
	 * all, so callers rely only on the absence of an exception.
	 */
	private boolean checkSgVmRef(JsonNode jsonNode, String scalingName) throws StackException{
		// check the scalinggroup has one-unique vmtemplate.
		JsonNode jsonVMNode = null;
		
		try {
			// Any exception while walking to VmTemplateID, such as a missing Properties node, is
			// reported as the group having no properties.
			jsonVMNode = jsonNode.get("Properties").get("VmTemplateID");
		} catch(Exception e) {
			LOGGER.error("template is invalid, ScalingGroup have no properties");
			throw new StackException(5101014, "ScalingGroup have no properties");
		}
		// A missing VmTemplateID and an array of them are both reported with the multiple-template
		// code.
		if(jsonVMNode == null || jsonVMNode.isArray()) {
			LOGGER.error("template is invalid, ScalingGroup has multi vmTemplate : {}", jsonVMNode);
			throw new StackException(5101201, new String[]{scalingName}, "ScalingGroup has multi vmTemplate.");
		}
		
		JSONArray ref = null;
		try {
			// A JSONException here maps to 5100003. Any other exception, for example a
			// ClassCastException when Ref is not an array, maps to 5101203.
			ref = (JSONArray)jsonVMNode.getJson().get("Ref");
		} catch(JSONException je) {
			LOGGER.error("template is invalid, ScalingGroup has no vmTemplate : {}", jsonVMNode);
			throw new StackException(5100003, "ScalingGroup has no vmTemplate.");
		} catch(Exception e) {
			LOGGER.error("template is invalid, ScalingGroup has no vmTemplate : {}", jsonVMNode);
			throw new StackException(5101203, new String[]{scalingName}, "ScalingGroup has no vmTemplate.");
		}
		
		if(ref == null) {
			LOGGER.error("template is invalid, ScalingGroup has no vmTemplate : {}", jsonVMNode);
			throw new StackException(5101203, new String[]{scalingName}, "ScalingGroup has no vmTemplate.");
		}
		return true;
	}
	
	/**
	 * Policies are parsed with a null physical ID because no group exists yet at check time. A
	 * null or empty list skips the remote call entirely and counts as valid.
	 */
	private boolean checkPolicy(JSONObject json, String groupName) throws StackException{
		LOGGER.info("Enter checkPolicy, json : {}", json);
		List<Policy> policies = SGCommonOperate.getInstance().getPolicyFromJson(json, null);
		if (StringHelper.isNullOrEmpty(policies)) {
			LOGGER.debug("ScalingGroup have no policy.");
			return true;
		}
		
		CheckGroupPolicyRequest request = new CheckGroupPolicyRequest();
		request.setPolicies(policies);
		
		CheckGroupPolicyResponse response = null;
		try {
			// Any failure of the remote call itself is reported as a generic call error, which is
			// distinct from the service rejecting the policies.
			response = RemoteInstFactory.getGroupPolicyInst().checkGroupPolicy(request);
			} catch(Exception e) {
				LOGGER.error("call IGroupPolicy.checkGroupPolicy check policy error");
				throw new StackException(5100003, "call IGroupPolicy.checkGroupPolicy error");
		}
		
		if (response == null) {
			LOGGER.error("check policy failed, response is null");
			throw new StackException(5100003, "call IGroupPolicy.checkGroupPolicy error");
		} else if (response.getResult() != 0) {
			LOGGER.error("check policy failed, response : {}", response);
			throw new StackException(5101220, new String[]{groupName, response.getErrorObject()}, "call IGroupPolicy.checkGroupPolicy error");
		}
		return true;
	}

}
