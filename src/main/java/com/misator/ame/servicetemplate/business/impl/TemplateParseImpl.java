/*
 * Holds the single TemplateParse instance, which turns a template string into a checked
 * DeploymentTemplate. analysis parses the text into a JSON object, checks its top-level nodes and
 * builds the topology with ParseTemplateJson. It then validates the resources with ResourceCheck,
 * sets scaling-group VM counts, and checks VM template IDs against a registered list. The order
 * matters because ResourceCheck resets the StackEnvironment lists that the VM count step reads.
 * calcStackDeployTime is a separate step that adds scaling-group deploy time to the environment's
 * stack progress data.
 */
package com.misator.ame.servicetemplate.business.impl;

import com.misator.ame.application.business.constants.DeploymentTemplate;
import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.common.business.impl.TopologicSorter;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.exceptions.TemplateAnalysisException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.percent.business.model.VMPercentData;
import com.misator.ame.servicetemplate.business.itfc.TemplateParse;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.wcc.framework.log.AppLogger;

/**
 * <p>
 * TemplateParse-实现
 * <p>
 */
public final class TemplateParseImpl implements TemplateParse {

	private static final AppLogger LOGGER = AppLogger
			.getInstance(TemplateParseImpl.class);

	/**
	 * Created when the class loads; the private constructor keeps it the only instance.
	 */
	private static TemplateParse templateAnalysis = new TemplateParseImpl();

	private TemplateParseImpl() {
	}

	/**
	 * <p>
	 * TemplateParse的唯一实例
	 * <p>
	 * 
	 * @return
	 */
	public static TemplateParse getInstance() {
		return templateAnalysis;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DeploymentTemplate analysis(String templateBody,
			StackEnvironment stackEnv, List<String> vmIDList)
			throws TemplateAnalysisException {
	    LOGGER.debug("Enter analysis template, stackID({}). body : {}",
                new Object[]{stackEnv.getStackId(), templateBody});
        // A null or empty body is rejected with 5101032 before any parsing.
        if (StringHelper.isNullOrEmpty(templateBody)) {
            LOGGER.error("Invalid templateBody : {}", templateBody);
            throw new TemplateAnalysisException(
                    5101032,
                    "Invalid templateBody: "
                            + templateBody
                            );
        }

		// 将json字符串转为json对象，并检查是否为一个合法的json对象
		JSONObject json = null;
		try {
			// Text that is not JSON throws JSONException, and valid JSON that is not an object,
			// such as an array, fails the cast. Both become 5101003.
			json = (JSONObject) JSONSerializer.toJSON(templateBody);
		} catch (JSONException e) {
			LOGGER.error("Convert templateBody error. templateBody : {}",
					templateBody);
			throw new TemplateAnalysisException(
					5101003, "Invalid template", e);
		} catch (ClassCastException e) {
			LOGGER.error("Invalid template, ClassCastException",
					templateBody);
			throw new TemplateAnalysisException(
					5101003,
					"Invalid template, ClassCastException", e);
		}

		// 校验top node的合法性
		new TopNodeCheck().validateTopNode(json);

		// 解析json对象
		DeploymentTemplate deploymentTemplate = new ParseTemplateJson()
				.parseTemplateJson(json);

		// 得到deploymentTemplate里面包含的数据
		TopologicSorter<TemplateResource> topo = deploymentTemplate.getTopo();
		// ResourceCheck adds edges to this same topology, so they remain in the returned template.
		Map<String, TemplateResource> tResMap = deploymentTemplate.getTResMap();
		// 检查资源
		new ResourceCheck().checkResources(topo, tResMap, stackEnv);

		// 计算弹性伸缩组推荐的虚机数量
		new ScalingGroupParse().calcScalingResource(tResMap, stackEnv);
		//检查vmtemplate id是否在已注册的列表中
		checkVmTemplateExist(tResMap, vmIDList);
		
		LOGGER.debug("Leave analysis template.");
		
		// Reached only when no check threw.
		return deploymentTemplate;
	}

	/**
	 * <p>
	 * 计算堆栈运行时间
	 * <p>
	 */
	@Override
	public void calcStackDeployTime(Map<String, TemplateResource> tResMap,
			StackEnvironment stackEnv) {
		LOGGER.debug("Enter calcStackDeployTime");
		// Without a stack ID nothing is computed.
		if (stackEnv == null || StringHelper.isNullOrEmpty(stackEnv.getStackId())) {
			LOGGER.warn("no need to calcStackDeployTime.");
			return;
		}
		if (tResMap == null || stackEnv == null
				|| stackEnv.getStackPercent() == null) {
			LOGGER.error("calcStackDeployTime require parameter is null");
			return;
		}
		JSONObject propertiesValue = null;
		TemplateResource resource = null;
		// Failures are logged and swallowed. Groups handled before the failure have already added
		// their time.
		try {
			// For each scaling group, adds its VM template's summed deploy time multiplied by
			// MinSize to the stack time. A template with sum time 120 and MinSize 3 adds 360.
			// DesiredCapacity is not used here.
			Iterator itr = tResMap.entrySet().iterator();
			// 遍历所有Resource节点，累加弹性伸缩组的耗时
			while (itr.hasNext()) {
				Entry<String, TemplateResource> res = (Entry<String, TemplateResource>) itr.next();
				resource = res.getValue();
				if ("GM::ScalingGroup".equals(resource.getType())) {
					propertiesValue = resource.getCur().getJson()
							.getJSONObject("Properties");
					if (null == propertiesValue) {
						LOGGER.error("properties doesn't contaits Properties.");
						throw new StackException(
								5100002,
								"properties doesn't contaits Properties.");
					}
					// 获取scalinggroup下关联的vmtemplate
					JSONObject vmJson = propertiesValue
							.getJSONObject("VmTemplateID");
					// scalinggroup必须有且只能refer一个vmtemplate
					String vmKey = (String) vmJson.optJSONArray("Ref")
							.get(0);
					if (StringHelper.isNullOrEmpty(vmKey)) {
						LOGGER.error("scalinggroup have no refed vmtemplate");
						throw new StackException(
								5100002,
								"scalinggroup have no refed vmtemplate.");
					}

					// Finds the VM template through its first Ref entry prefixed with Resources.,
					// as calcScalingResource does, and uses its Name to look up the per-template
					// progress data.
					String vmTemplateName = tResMap.get("Resources." + vmKey)
							.getCur().getJson().getJSONObject("Properties")
							.optString("Name");
					// The VM percent map needs an entry for this name; without one the loop ends
					// through the general catch.
					long vmTempDeployTime = ((VMPercentData) stackEnv.getVmPercentMap().get(vmTemplateName)).getSumTime();
					
					int minSize = propertiesValue
							.optInt("MinSize");
					stackEnv.getStackPercent().setTime(stackEnv.getStackPercent().getTime() + vmTempDeployTime * minSize);
				}
			}
		} catch (JSONException e) {
			LOGGER.error("formate json error from service template");
			return;
		} catch (Exception e) {
			LOGGER.error("formate json error from service template");
			return;
		}

		LOGGER.debug("Leave calcStackDeployTime");

	}

	  /**
     * <p>
     * 检查vmtemplate是否已经注册
     * <p>
     */
    private void checkVmTemplateExist(Map<String, TemplateResource> tResMap, List<String> vmIDList)
    		throws TemplateAnalysisException {
            // vmIDList为null时不做校验
        	if (vmIDList == null) {
            	// A null list skips the check, while an empty non-null list makes every VmTemplate
            	// fail.
            	LOGGER.warn("checkVmTemplateExist, vm template is null");
        		return;
        	}
        	
        	LOGGER.info("checkVmTemplateExist, list:{}", vmIDList);
        	
        	TemplateResource resource = null;
            JSONObject property = null;
            //遍历所有vmtemplate
            for (Entry<String, TemplateResource> entity : tResMap.entrySet()) {
            	 resource = tResMap.get(entity.getKey());
            	//如果是vmtemplate，取到vmtemplateId，检查是否在已注册的列表中
                if ("GM::VmTemplate".equals(resource.getType())) {
                     property = resource.getCur().getJson().getJSONObject("Properties");
                     // A missing VmTemplateID reads as an empty string and is checked against the
                     // list like any other ID.
                     String vmTemplateID = property.optString("VmTemplateID");
                     //如果不在列表中，返回错误码，错误信息提示名字
                     if (!vmIDList.contains(vmTemplateID)) {
                    	 LOGGER.error("vmtemplate id ({}) is not registerd, name:{}",
                    			 new Object[]{vmTemplateID, property.optString("Name")});
                    	 // Fails on the first unregistered ID with 5102739, with the template's
                    	 // Name as the error parameter.
                    	 throw new TemplateAnalysisException(
                                 5102739, "VmTemplate is not registered",
                                 new String[] { property.optString("Name") });
                     }
                }
            }
    }
}
