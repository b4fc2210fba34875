/*
 * Static validators for VM create, delete, start, stop and hibernate requests, each returning
 * false at the first problem found instead of throwing. The lifecycle checks share
 * checkRequestValid for the stack and user IDs, then require a non-empty VM list. The create check
 * repeats those basics itself and adds per-VM field checks. It also validates template JSON
 * through checkJsonValid, which parses the template and checks its VM template ID with
 * VMTemplateData.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.vmadapter.itfc.model.CreateVmInfo;
import com.misator.ame.vmadapter.itfc.request.CreateVmRequest;
import com.misator.ame.vmadapter.itfc.request.DeleteVmRequest;
import com.misator.ame.vmadapter.itfc.request.HibernateVmRequest;
import com.misator.ame.vmadapter.itfc.request.StartVmRequest;
import com.misator.ame.vmadapter.itfc.request.StopVmRequest;
import com.misator.ame.vmadapter.itfc.request.VmRequest;
import com.misator.ame.vmtemplate.business.constants.VMTemplateData;

import java.util.List;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.wcc.framework.log.AppLogger;

public class CheckRequest
{
    private static final AppLogger LOGGER = AppLogger.getInstance(CheckRequest.class);
    
    /**
     * 检查创建虚机的请求参数是否合法
     * 
     * @param request
     * @return true：请求合法   false：请求非法
     */
    public static boolean checkCreateVmRequestValid(CreateVmRequest request)
    {
        if(request == null)
        {
            LOGGER.error("request is empty");
            return false;
        }
        
        if(StringHelper.isNullOrEmpty(request.getStackID()))
        {
            LOGGER.error("stack id is null or empty");
            return false;
        }
        
        if(StringHelper.isNullOrEmpty(request.getUserID()))
        {
            LOGGER.error("user id is null or empty");
            return false;
        }
        
        // An empty VM list fails before any template JSON is parsed.
        if(request.getVmInfoList() == null || request.getVmInfoList().isEmpty())
        {
            LOGGER.error("vmInfo list is null or empty");
            return false;
        }
        
        List<CreateVmInfo> vmList = request.getVmInfoList();
        // A request-level template is validated once here and then serves as the fallback for VMs
        // that carry none. If it fails, the whole request is rejected even when every VM has its
        // own template.
        boolean requestHasJson = false;
        if (request.getTemplateJson() != null)
        {
            requestHasJson = true;
            if(!checkJsonValid(request.getTemplateJson()))
            {
                return false;
            }
        }
        
        // Checking stops at the first VM with a problem. A VM's own template, when present, is
        // validated even if the request has one too.
        for(CreateVmInfo vmInfo : vmList)
        {
            if(StringHelper.isNullOrEmpty(vmInfo.getMainNic()))
            {
                LOGGER.error("main nic is null or empty");
                return false;
            }
            
            if(StringHelper.isNullOrEmpty(vmInfo.getResourceKey()))
            {
                LOGGER.error("resourceKey is null or empty");
                return false;
            }
            
            if(StringHelper.isNullOrEmpty(vmInfo.getVmInstanceID()))
            {
                LOGGER.error("vmInstanceID is null or empty");
                return false;
            }
            
            if(StringHelper.isNullOrEmpty(vmInfo.getVmTemplateID()))
            {
                LOGGER.error("vmTemplateID is null or empty");
                return false;
            }

            // Example: with no request-level template, a VM lacking its own makes the request
            // invalid; with a request-level template, the same VM passes.
            if (vmInfo.getTemplateJson() == null)
            {
                if (!requestHasJson)
                {
                    LOGGER.error("TemplateJSON is null");
                    return false;
                }
            }
            else
            {
                if(!checkJsonValid(vmInfo.getTemplateJson()))
                {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    
    /**
     * check the vm request basic field.
     * @param request  VmRequest
     * @return true if valid.
     */
    private static boolean checkRequestValid(VmRequest request)
    {
        // Shared by the delete, start, stop and hibernate checks; only the stack ID and user ID
        // are required here.
        if(request == null)
        {
            LOGGER.error("request is empty");
            return false;
        }
        
        if(StringHelper.isNullOrEmpty(request.getStackID()))
        {
            LOGGER.error("stack id is null or empty");
            return false;
        }
        
        if(StringHelper.isNullOrEmpty(request.getUserID()))
        {
            LOGGER.error("user id is null or empty");
            return false;
        }
        
        return true;
    }
    
    /**
     * 检查删除虚机请求的参数是否合法
     * 
     * @param request
     * @return true：请求合法   false：请求非法
     */
    public static boolean checkDeleteVmRequest(DeleteVmRequest request)
    {
        if (!checkRequestValid(request))
        {
            return false;
        }
        
        // A missing or empty VM list is rejected without a log line, unlike the basic field
        // failures; start, stop and hibernate behave the same way.
        if(request.getVmList() == null || request.getVmList().isEmpty())
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * 检查启动虚机请求的参数是否合法
     * 
     * @param request
     * @return true：请求合法   false：请求非法
     */
    public static boolean checkStartVmRequest(StartVmRequest request)
    {
        if (!checkRequestValid(request))
        {
            return false;
        }

        if (request.getVmList() == null || request.getVmList().isEmpty())
        {
            return false;
        }

        return true;
    }
    
    /**
     * 检查停止虚机请求的参数是否合法
     * 
     * @param request
     * @return true：请求合法   false：请求非法
     */
    public static boolean checkStopVmRequest(StopVmRequest request)
    {
        if (!checkRequestValid(request))
        {
            return false;
        }

        if (request.getVmList() == null || request.getVmList().isEmpty())
        {
            return false;
        }

        return true;
    }

    /**
     * Same rule as the start and stop checks: basic fields plus a non-empty VM list.
     */
    public static boolean checkHibernateVmRequest(HibernateVmRequest request)
    {
        if (!checkRequestValid(request))
        {
            return false;
        }

        if (request.getVmList() == null || request.getVmList().isEmpty())
        {
            return false;
        }

        return true;
    }
    
    /**
     * 解析templateJson，进行内容校验，包括：
     * 1.内容格式是否正确 2.vmtemplateID是否符合规范
     * 
     * @param templateJson
     * @return true：部分内容校验合法 false：内容校验不合法
     */
    private static boolean checkJsonValid(String templateJson)
    {
        // Both callers in this class test for null before calling, so this branch only matters for
        // new callers.
        if(templateJson == null)
        {
            LOGGER.error("templateJson is null");
            return false;
        }
        
        JSONObject vmTemplateJson = null;
        JSONObject vmTemplatePropertiesJson = null;
        try
        {
             // Text that parses to something other than an object, such as an array, is rejected
             // through the ClassCastException branch. Malformed text is rejected through the
             // JSONException branch.
             vmTemplateJson = (JSONObject) JSONSerializer.toJSON(templateJson);
             vmTemplatePropertiesJson = vmTemplateJson.getJSONObject("Properties");
        } 
        catch (JSONException e)
        {
            LOGGER.error("JSONException error. templateJson={}", templateJson);
            return false;
        }
        catch(ClassCastException e)
        {
            LOGGER.error("Invalid template, ClassCastException. templateJson={}", templateJson);
            return false;
        }
        
        VMTemplateData templateData;
        try
        {
            // Only the Properties object is passed, with null for the other two arguments. A
            // construction failure makes the template invalid.
            templateData = new VMTemplateData(vmTemplatePropertiesJson, null, null);
        }
        catch(StackException e)
        {
            LOGGER.error("create VMTemplateData failed", e);
            return false;
        }
        
        try
        {
            // The ID check runs on a separate, default-constructed VMTemplateData, using the ID
            // read from the parsed template. The caller sees only false, not the exception's code.
            new VMTemplateData().checkVmTemplateIDValid(templateData.getVmTemplateID());
        }
        catch(StackException e)
        {
            LOGGER.error("checkVmTemplateIDValid({}) failed", templateData.getVmTemplateID());
            return false;
        }
        
        return true;
    }
}
