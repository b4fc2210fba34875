/*
 * Validates a VM instance resource from a stack template before it is created, throwing a
 * StackException at the first rule that fails. The checks run in a fixed order. The resource, its
 * current JSON node and that node's JSON must be non-null, and the JSON must hold a Properties
 * object with a VmTemplateID key. The instance Name must then pass the length and character rules,
 * and the Description may be at most 1024 characters. On success nothing is returned or changed.
 */
package com.misator.ame.vminstance.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.common.constants.JsonNode;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.vminstance.business.constants.VMInstanceData;
import com.misator.ame.vmtemplate.business.constants.VMTemplateData;

import java.util.Map;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.wcc.framework.log.AppLogger;

public class CheckVmInstanceService
{
    /**
     * 日志对象
     */
    private static final AppLogger LOGGER = AppLogger.getInstance(CheckVmInstanceService.class);
    
    /**
     * Error codes group by cause: a null tRes gives 5100003, missing JSON structure gives 5100002,
     * a bad name gives 5102715 and an over-long description gives 5102716.
     */
    public void check(TemplateResource tRes, Map<String,TemplateResource> sources, StackEnvironment stackEnv) 
        throws StackException
    {
        
        if (null == tRes)
        {
            LOGGER.error("input parameter tRes is null.");
            throw new StackException(
                    5100003,
                    "input parameter tRes is null.");
        }
        
        JsonNode jsonNode = tRes.getCur();
        if (null == jsonNode)
        {
            LOGGER.error("tRes.getCur() return null.");
            throw new StackException(
                    5100002,
                    "tRes.getCur() return null.");
        }
        JSONObject properties = jsonNode.getJson();
        if (null == properties)
        {
            LOGGER.error("jsonNode.getJson() return null.");
            throw new StackException(
                    5100002,
                    "jsonNode.getJson() return null.");
        }
        
        LOGGER.debug("enter check, jsonNode.getJson() return properties({}),", properties);

        JSONObject propertiesValue = null;

        try
        {
            // getJSONObject throws JSONException when Properties is absent or is not a JSON
            // object, and this is rethrown as 5100002 with the cause attached.
            propertiesValue = properties
                    .getJSONObject("Properties");
        }
        catch (JSONException e)
        {
            LOGGER.error("properties({}) doesn't contaits Properties.", properties);
            throw new StackException(
                    5100002,
                    "properties doesn't contaits Properties.", e);
        }

        try
        {
            // Only the key's presence is checked, not its value. The missing case is raised as a
            // JSONException so that it shares the catch below.
            if (!propertiesValue
                    .containsKey("VmTemplateID"))
            {
                throw new JSONException("VmTemplateID");
            }
        }
        catch (JSONException e)
        {
            LOGGER.error("propertiesValue({}) doesn't contaits VmTemplateID.", propertiesValue);
            throw new StackException(
                    5100002,
                    "input parameter properties doesn't contaits VmTemplateID.",
                    e);
        }
        
        // Name is read from the Properties block, not from the outer resource JSON. The bound
        // check runs before the character check, so a name that fails both reports the bound
        // message.
        String vmInstanceName = VMTemplateData.getStringFromJson(propertiesValue, VMInstanceData.VM_INSTANCE_NAME);
        //vm名称长度须在1到256之间
        if (StringHelper.isOutOfBound(vmInstanceName, 1, 256)) {
            throw new StackException(5102715, "the vmInstanceName is out of bound, name is:" + vmInstanceName);
        }
        
        if (!StringHelper.isNameValid(vmInstanceName)) {
            throw new StackException(5102715, "the vmInstanceName contains invalid byte, name is:" + vmInstanceName);
        }
        
        // 增加vm实例描述的长度检查
        String desc = propertiesValue.optString(VMInstanceData.VM_DESCRIPTION);
        // optString returns an empty string for a missing Description, so a resource without one
        // passes. The limit counts Java chars: a 1025-char description fails with 5102716.
        if (desc != null && desc.length() > 1024)
        {
            LOGGER.error("the length of description({}) is to loog.", desc);
            throw new StackException(5102716, "the description's length is to loog.");
        }

        
        return;
    }
}
