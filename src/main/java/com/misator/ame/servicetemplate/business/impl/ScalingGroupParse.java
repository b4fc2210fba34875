/*
 * Handles GM::ScalingGroup resources during template analysis. ResourceCheck calls checkSGRefVM
 * and checkScalingGroupNum, which reject bad templates with TemplateAnalysisException.
 * checkSGRefVM also records in the StackEnvironment each VM template that a scaling group uses.
 * calcScalingResource runs after those checks in the analysis. It sets the VM count on the create
 * request in the environment's VM list that matches each group's referenced VM template, and it
 * only logs its own failures.
 */
package com.misator.ame.servicetemplate.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.common.business.impl.TopologicSorter;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.exceptions.TemplateAnalysisException;
import com.misator.ame.common.util.StringHelper;
import com.misator.extern.irm.rpool.vm.model.request.ApplyVmRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.wcc.framework.log.AppLogger;

/**
 * <p>
 * 解析ScalingGroup
 * <p>
 */
public class ScalingGroupParse {

    /**
     * logger
     */
    private final AppLogger LOGGER = AppLogger.getInstance(ScalingGroupParse.class);

    /**
     * 
     * <p>
     * 计算弹性伸缩组推荐的虚机数量
     * <p>
     * 
     * @param stackEnv
     *            堆栈运行时环境对象
     * @param tResMap
     *            key:资源的路径，如Resources.ECS，Value:对应的资源
     */
    protected void calcScalingResource(Map<String, TemplateResource> tResMap,
            StackEnvironment stackEnv) {

        TemplateResource resource = null;
        JSONObject propertiesValue = null;
        // The try covers the whole loop. Any failure, including the StackExceptions thrown inside,
        // is only logged, and groups not yet reached keep their current counts.
        try {
            for (Map.Entry<String, TemplateResource> res : tResMap.entrySet()) {
                resource = tResMap.get(res.getKey());
                if ("GM::ScalingGroup".equals(resource.getType())) {
                    // A null Properties object raises StackException 5100002, which the catch
                    // below turns into a logged return.
                    propertiesValue = resource.getCur().getJson().getJSONObject("Properties");
                    if (null == propertiesValue) {
                        LOGGER.error("properties doesn't contaits Properties.");
                        throw new StackException(5100002,
                                "properties doesn't contaits Properties.");
                    }
                    
                    JSONObject vmJson = propertiesValue.getJSONObject("VmTemplateID");
                    //scalinggroup必须有且只能refer一个vmtemplate
                    String vmKey = (String) vmJson.optJSONArray("Ref").get(0);
                    if (StringHelper.isNullOrEmpty(vmKey)) {
                    	LOGGER.error("scalinggroup have no refed vmtemplate");
                    	throw new StackException(5100002,
                    			"scalinggroup have no refed vmtemplate.");
                    }
                    
                    String vmTemplateName = tResMap.get("Resources." + vmKey).getCur()
                    		.getJson().getJSONObject("Properties").optString("Name");
                    
                    //scalinggroup里取到的vm数量
                    int minSize = propertiesValue.optInt("MinSize");
                    int desireValue = propertiesValue.optInt("DesiredCapacity");
                    // The count is the larger of MinSize and DesiredCapacity, each read as 0 when
                    // missing. MinSize 2 with DesiredCapacity 5 gives 5; MinSize 3 with
                    // DesiredCapacity 1 gives 3.
                    int vmNumber = (minSize >= desireValue) ? minSize : desireValue;
                    
                    List<ApplyVmRequest> createVmRequest = stackEnv.getVmList();
                    //根据scalinggroup关联的vmtemplate名字，找到要create的vm，同时修改数量
                    for (ApplyVmRequest request : createVmRequest) {
                    	// A request matches when the first name in its VM name list equals the
                    	// template's Name. Only the first matching request is updated.
                    	if (request.getVmNameList().get(0).equals(vmTemplateName)) {
                    		request.setVmNuber(vmNumber);
                    		break;
                    	}
                    }
                }
            }
        } catch (JSONException e) {
            LOGGER.error("formate json error from service template", e);
            return;
        } catch (Exception e) {
            LOGGER.error("formate json error from service template", e);
            return;
        }
        return;
    }

    /**
     * <p>
     * 检查scalinggroup引用的vmtemplate
     *  1、vmtemplate不能同时被scalinggroup和其他vmtemplate引用
     *  2、vmtemplate只能被一个scalinggroup引用
     * <p>
     * @param topo
     * @param tResMap
     * @param stackEnv
     * @throws TemplateAnalysisException
     */
    protected boolean checkSGRefVM(TopologicSorter<TemplateResource> topo, 
    		Map<String, TemplateResource> tResMap, StackEnvironment stackEnv)
    				throws TemplateAnalysisException {
    	LOGGER.debug("Enter check ScalingGroup ref VM.");
    	// Visits every GM::VmTemplate. The two maps collect the distinct scaling groups and VM
    	// templates that reference it, and are cleared before the next template.
    	Iterator<TemplateResource> itr = tResMap.values().iterator();
    	TemplateResource curResource = null;
    	Map<String, TemplateResource> refedBySGList = new HashMap<String, TemplateResource>();
        Map<String, TemplateResource> refedByVmList = new HashMap<String, TemplateResource>();
        
        String curKey = null;
        TemplateResource tmpResource = null;
        List<TemplateResource> list = null;
    	//遍历所有resource，找到vmtemplate
    	while (itr.hasNext()) {
    		curResource = itr.next();
    		if (!"GM::VmTemplate".equals(curResource.getType())) {
    			continue;
    		}
    		//遍历所有依赖vmtemplate的resource
    		list = topo.getDependedResources(curResource);
    		// Loops over the resources the topology reports as depending on this VM template.
    		for (TemplateResource t : list) {
    			// Walks the dependent's key and each ancestor key, dropping the last dotted
    			// segment each round. A reference stored under
    			// Resources.SG1.Properties.VmTemplateID is therefore counted for Resources.SG1
    			// when that resource is a scaling group. Because the maps are keyed by resource
    			// key, a group that refers to the template several times counts once.
    			for (curKey = t.getKey(); null != curKey;) {
    				tmpResource = tResMap.get(curKey);
    				//记录依赖vm的scalinggroup和vmtemplate
    				if ((tmpResource != null) && "GM::ScalingGroup".equals(tmpResource.getType())) {
    	                refedBySGList.put(tmpResource.getKey(), tmpResource);
    	            } else if ((tmpResource != null) && "GM::VmTemplate".equals(tmpResource.getType())) {
    	                refedByVmList.put(tmpResource.getKey(), tmpResource);
    	            }
    				int lastIndex = curKey.lastIndexOf(".");
                    curKey = ((lastIndex < 0) ? null : curKey.substring(0, lastIndex));
    			}
    		}
    		// A VM template used by both a scaling group and another VM template fails with
    		// 5101202, with its Name as the error parameter.
    		if (!refedBySGList.isEmpty() && !refedByVmList.isEmpty()) {
    		    String vmName = curResource.getCur().getJson().getJSONObject("Properties").optString("Name");
                    throw new TemplateAnalysisException(
                        5101202,
                        "ValidateTemplate failed! VmTemplate can not be reffered by ScalingGroup."
                        + "",
                        new String[] { vmName });
    		}
    		
    		// Two or more distinct scaling groups referencing one VM template fail with 5101200.
    		if (refedBySGList.size() > 1) {
   	            String vmName = curResource.getCur().getJson().getJSONObject("Properties").optString("Name");
                    throw new TemplateAnalysisException(
                        5101200,
                        "ValidateTemplate failed! VmTemplate reffered by multi ScalingGroup."
                            + "",
                            new String[] { vmName });
   	        }
    		
    		//记录被scalinggroup引用的vmtemplate
    		if (!refedBySGList.isEmpty()) {
    		    // Keyed by the VM template's resource key, with the VM template resource as the
    		    // value.
    		    stackEnv.getVmToSGMap().put(curResource.getKey(), curResource);
    		}
    		// Clearing here keeps one template's references from counting against the next
    		// template.
    		refedBySGList.clear();
    		refedByVmList.clear();
    	}
    	LOGGER.debug("Leave check ScalingGroup ref VM.");
    	// Returns true whenever no exception is thrown.
    	return true;
    }
    
    /**
     * <p>
     * 检查弹性伸缩组个数,如果弹性伸缩组个数大于10，返回错误码
     * <p>
     * 
     * @param tResMap
     * @throws TemplateAnalysisException
     */
    protected void checkScalingGroupNum(Map<String, TemplateResource> tResMap)
            throws TemplateAnalysisException {
        TemplateResource res = null;
        String type = null;
        // Counts GM::ScalingGroup resources against a limit of 10, so exactly 10 pass. With 11 the
        // method fails with 5101221, the message reads Scaling Group Number (11) is larger than
        // 10, and the count and the limit are passed as error parameters.
        int scalingGroupNum = 0;
        Iterator<TemplateResource> itr = tResMap.values().iterator();
        while (itr.hasNext()) {
            res = itr.next();
            type = res.getType();
            if (null == type) {
                continue;
            }
            if ("GM::ScalingGroup".equals(type)) {
                scalingGroupNum++;
            }
        }
        //如果弹性伸缩组个数大于10,返回错误码
        if (10 < scalingGroupNum) {
            LOGGER.error("Scaling Group Number ({}) is larger than {}, ",
                    new Object[]{Integer.valueOf(scalingGroupNum), Integer.valueOf(10)});
            StringBuilder builder = new StringBuilder();
            builder.append("Scaling Group Number (");
            builder.append(scalingGroupNum);
            builder.append(") is larger than ");
            builder.append(10);
            throw new TemplateAnalysisException(
                    5101221,
                    builder.toString(),
                    new String[] { String.valueOf(scalingGroupNum),
                            String.valueOf(10) });
        }
    }
}
