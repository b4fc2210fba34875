/*
 * Entry point for creating a VM template. It validates the request, then hands the request's JSON,
 * stack id, resource key, physical id and template name to CreateVmTemplateService. The outcome is
 * reported only through the error code set on the returned response. The order is fixed:
 * checkCreateVmTemplate runs first, and the creation service is reached only when the check
 * passes.
 */
package com.misator.ame.vmtemplate.service;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.response.Response;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.vmtemplate.model.request.CreateVmTemplateRequest;
import com.misator.ame.deployment.itfc.vmtemplate.model.response.CreateVmTemplateResponse;
import com.misator.ame.deployment.itfc.vmtemplate.service.IVmTemplateService;
import com.misator.ame.vmtemplate.business.impl.CreateVmTemplateService;

import org.wcc.framework.log.AppLogger;

public class VmTemplateServiceImpl  implements IVmTemplateService {
    
    private final AppLogger LOGGER = AppLogger.getInstance(VmTemplateServiceImpl.class);

    @Override
    public CreateVmTemplateResponse createVmTemplate(CreateVmTemplateRequest request) {
        LOGGER.debug("Enter createVmTemplate, request : {}", request);
        CreateVmTemplateResponse res = new CreateVmTemplateResponse();
        // A failed check has already set its code on res, so res is returned as it is and the
        // creation service is never called.
        if (!checkCreateVmTemplate(request, res)) {
            LOGGER.error("checkCreateVmTemplate failed, parameter is null or empty, request : {}", request);
            return res; 
        }
        try {
            CreateVmTemplateService createVmTemplateService = new CreateVmTemplateService();
            createVmTemplateService.createVmTemplate(request.getJson(), request.getStackID(), request.getResourceKey(), request.getPhyID(), request.getVmTemplateName());
        } catch (StackException e) {
            setErrorMsg(res,5100003);
            LOGGER.error("createVmTemplate failed ", e);
            return res;
        }
        // Code 0 is set only after creation has returned without throwing.
        setErrorMsg(res,0);
        LOGGER.debug("Leave createVmTemplate, response : {}", res);
        return res;
    }
    
    /**
     * 校验创建模板参数
     * @param request
     * @param res
     * @return
     */
    private boolean checkCreateVmTemplate(CreateVmTemplateRequest request,
            CreateVmTemplateResponse res) {
        if(null == request){
            setErrorMsg(res,5100004);
            return false;
        }
        // getVmTemplateName is not checked, so a null or empty name still reaches the creation
        // service.
        if(StringHelper.isNullOrEmpty(request.getJson())||
                StringHelper.isNullOrEmpty(request.getPhyID())||
                StringHelper.isNullOrEmpty(request.getResourceKey())||
                StringHelper.isNullOrEmpty(request.getStackID())){
            setErrorMsg(res,5100001);
            return false;
        }
        
        return true;
    }
    
    private static void setErrorMsg(Response res, int errCode) {
        // 置错误信息
        ErrorMsgHelper.setErrorMsg(errCode, res);
    }

}
