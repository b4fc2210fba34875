/*
 * Builds the data for a VM template's topology view. getInsTopoInfoFromVMTemplate validates the
 * id, loads the template bean through VM_TEMPLATE_DAO, derives a resource id from the bean's
 * resource key, parses the template body as a JSON object and returns a map with resourceId, Nics
 * and Softwares. Both private helpers read the body's Properties object: NICs are passed through
 * unchanged, while each software entry is reshaped into Id, Name, Type and Description. Every
 * failure except missing or unusable software info ends in a StackException.
 */
package com.misator.ame.vmtemplate.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.vmtemplate.repository.db.model.VMTemplateBean;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;

public class VmTemplateTopoService extends VmTemplateCommonService
{

    /**
     * 日志工具
     */
    private final AppLogger LOGGER =AppLogger.getInstance(CreateVmTemplateService.class);


    /**
     * The checks run in a fixed order and each one throws before the result is returned, so the
     * caller gets either all three keys or an exception.
     */
    public Map<String,Object> getInsTopoInfoFromVMTemplate(String vmTemplateId) throws StackException
    {
        LOGGER.debug("[AME]getInsTopoInfoFromVMTemplate: vmTemplateId={}",vmTemplateId);
        if (StringUtils.isEmpty(vmTemplateId))
        {
            LOGGER.error("getVMTemplateInfoForTopo failed, invalid vmTemplateId : {}", vmTemplateId);
            throw new StackException(5100003, "vmTemplateId is invalid.");
        }
        VMTemplateBean vmTemplate = null;
        try
        {
            // A DBOperatorException from the lookup is rethrown as a StackException without the
            // original exception attached as its cause.
            vmTemplate = VM_TEMPLATE_DAO.select(vmTemplateId);
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("getVMTemplateByResourceId failed, vmTemplateId:" + vmTemplateId);
            throw new StackException(5100007, "getVMTemplateByResourceId failed.");
        }
        if (null == vmTemplate)
        {
            LOGGER.error("getVmTemplateBean failed, getVmTemplateBean is null");
            throw new StackException(5100003, "getVmTemplateBean is null.");
        }
        String resourceKey = vmTemplate.getResourceKey();
        if (StringUtils.isEmpty(resourceKey))
        {
            LOGGER.error("get VMTemplate resourceKey failed, get VMTemplate resourceKey is null");
            throw new StackException(5100003, "get VMTemplate resourceKey is null.");
        }
        String resourceId =StringHelper.getResourceIdFromResourceKey(resourceKey);
        if (null == resourceId)
        {
            LOGGER.error("transfer resourceKey to resourceId failed, get VMTemplate resourceKey is :{}",resourceKey);
            throw new StackException(5100003, "transfer resourceKey to resourceId failed.");
        }
        Map<String,Object>  result = new HashMap<String,Object>();
        result.put("resourceId", resourceId);
        String vmTemplateBody = vmTemplate.getVmTemplateBody();
        JSONObject json = null;
        try
        {
            // JSONSerializer.toJSON returns a JSONArray for a body such as "[...]", and the cast
            // then fails with ClassCastException, which is reported below as an invalid template.
            json = (JSONObject) JSONSerializer.toJSON(vmTemplateBody);
        }
        catch (JSONException  e)
        {
            LOGGER.error("Invalid template {}", vmTemplateBody);
            throw new StackException(5101003, "Invalid template", e);
        }
        catch (ClassCastException e)
        {
            LOGGER.error("Invalid template, ClassCastException", vmTemplateBody);
            throw new StackException(5101003, "Invalid template, ClassCastException", e);
        }
        JSONArray nicInfo =  getNicsInfo(json);
        // NICs are mandatory, so a missing Properties object, a missing Nics array or an empty
        // array all end here.
        if (null == nicInfo || nicInfo.isEmpty())
        {
            LOGGER.error("getNicsInfo failed, getNicsInfo is null");
            throw new StackException(5100003, "getNicsInfo is null.");
        }
        result.put("Nics", nicInfo);
        JSONArray softwareJson = getSoftwaresInfo(json);
        // Software info is optional, so a null result (no Properties, no Softwares, or a bad
        // entry) is replaced by an empty array instead of being thrown.
        if(null == softwareJson || softwareJson.isEmpty())
        {
        	LOGGER.warn("softwareJson({}) is null or empty, ", softwareJson);
            result.put("Softwares", new JSONArray());
        }else{
        	result.put("Softwares", softwareJson);
        }

        LOGGER.debug("[AME]getInsTopoInfoFromVMTemplate: result={}",result);
        return result;
    }


    /**
     * Returns Properties.Nics exactly as stored, or null when Properties is absent or is not an
     * object; optJSONArray also yields null when Nics is missing or is not an array.
     */
    private JSONArray getNicsInfo(JSONObject vmTemplateBody)
    {
        LOGGER.debug("[AME]getNicsInfo: vmTemplateBody={}",vmTemplateBody);
        JSONObject properties = vmTemplateBody.optJSONObject("Properties");
        if (properties == null || properties.toString().trim().isEmpty())
        {
            LOGGER.error("get properties from templateBody failed, properties = {}",properties);
            return null;
        }
        JSONArray nicsInfo = properties.optJSONArray("Nics");

        LOGGER.debug("[AME]getNicsInfo: result={}",nicsInfo);
        return nicsInfo;
    }

    /**
     * 将模板中的软件包转换为拓扑展示用的软件信息
     */
    private JSONArray getSoftwaresInfo(JSONObject vmTemplateBody)
    {
        LOGGER.debug("[AME]getSoftwaresInfo: vmTemplateBody={}",vmTemplateBody);
        // Uses the same Properties lookup as getNicsInfo, but builds a new array instead of
        // returning the stored one.
        JSONObject properties = vmTemplateBody.optJSONObject("Properties");
        if (properties == null || properties.toString().trim().isEmpty())
        {
            LOGGER.error("get properties from templateBody failed, properties = {}",properties);
            return null;
        }
        JSONArray softwaresInfo = properties.optJSONArray("Softwares");
        if(null == softwaresInfo)
        {
            LOGGER.error("get softwaresInfo from properties failed, properties = {}",properties);
            return null;
        }
        JSONObject software  = null;
        JSONArray newSoftWares = new JSONArray();
        int size = softwaresInfo.size();
        // A single null or non-object element aborts the whole conversion and returns null, so one
        // bad entry drops every software item: [{...}, 5] gives null rather than one item.
        for (int i = 0; i < size; i++)
        {
        	software = softwaresInfo.optJSONObject(i);
        	if (software == null || software.toString().trim().isEmpty())
            {
                LOGGER.error("get software from softwaresJSONArray failed, softwaresJSONArray = {}",softwaresInfo);
                return null;
            }
        	JSONObject result = new JSONObject();
        	// optString returns an empty string for a missing key, so an absent PackageID, Name or
        	// Description becomes "" instead of failing; Type is always the constant GM::Software.
        	result.accumulate("Id", software.optString("PackageID"));
    		result.accumulate("Name", software.optString("Name"));
    		result.accumulate("Type", "GM::Software");
    		result.accumulate("Description", software.optString("Description"));
    		newSoftWares.add(result);
        }      
        
        LOGGER.debug("[AME]getSoftwaresInfo: result={}",newSoftWares);
        return newSoftWares;
    }
}
