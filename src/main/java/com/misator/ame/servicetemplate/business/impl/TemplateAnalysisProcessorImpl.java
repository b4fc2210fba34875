/*
 * Serves a validate-template request. It checks the caller's user ID and decompresses the body
 * when the request marks it as compressed. It then runs the full TemplateParseImpl analysis
 * against a fresh StackEnvironment flagged for validation. Each outcome comes back as an
 * AnalysisTemplateResponse whose code ErrorMsgHelper sets, and analysis errors are not rethrown.
 */
package com.misator.ame.servicetemplate.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.exceptions.TemplateAnalysisException;
import com.misator.ame.common.request.Request;
import com.misator.ame.common.response.Response;
import com.misator.ame.common.util.CompressHelp;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.template.model.request.AnalysisTemplateRequest;
import com.misator.ame.deployment.itfc.template.model.response.AnalysisTemplateResponse;
import com.misator.ame.servicetemplate.business.itfc.TemplateAnalysisProcessor;
import com.misator.ame.servicetemplate.service.TemplateAnalysisImpl;
import com.misator.ame.user.business.model.UserInfo;

import org.wcc.framework.log.AppLogger;

public class TemplateAnalysisProcessorImpl implements
        TemplateAnalysisProcessor {

    /**
     * The logger is registered under TemplateAnalysisImpl, so entries from this class appear under
     * that name.
     */
    private final AppLogger LOGGER = AppLogger
            .getInstance(TemplateAnalysisImpl.class);

    @Override
    public AnalysisTemplateResponse analysisTemplate(AnalysisTemplateRequest request) {
        LOGGER.info("ValidateTemplate start, request : {}", request);
        // 0 means the request passed; any other value is the error code placed in the response.
        int checkResult = checkNecessaryParameter(request);
        
        AnalysisTemplateResponse rsp = new AnalysisTemplateResponse();

        if (checkResult != 0) {
            setResponse(rsp, checkResult);
            return rsp;
        }

        // Decompression comes before the emptiness check, so a compressed body that decompresses
        // to nothing is also rejected with 5101021.
        String templateBody = request.getCompress() ?
            CompressHelp.decompressString(request.getTemplateBody()) : request.getTemplateBody();

        if (StringHelper.isNullOrEmpty(templateBody)) {
            LOGGER.error("ValidateTemplate failed, empty templatebody");
            setResponse(rsp, 5101021);
            return rsp;
        }

        StackEnvironment stackEnv;
        try {
            stackEnv = new StackEnvironment();
            UserInfo userInfo = new UserInfo(request.getUserID(), request.getUserRole());
            stackEnv.setUserInfo(userInfo);
            // Only the user and the validation flag are set here; ResourceCheck fills the resource
            // maps and lists during analysis.
            stackEnv.setValidateTemplate(true);
            
            // The returned template is discarded, because only whether analysis throws matters
            // here. A null VM template ID list skips the registration check.
            TemplateParseImpl.getInstance().analysis(templateBody, stackEnv,
                    request.getVmTemplateIDList());

        } catch (TemplateAnalysisException e) {
            LOGGER.error("ValidateTemplate failed, check template failed", e);

            // Copies the exception's code and parameters so that callers see which rule failed.
            ErrorMsgHelper.setErrorMsg(e.getErrorCode(), rsp, e.getErrorParas());
            return rsp;
        }

        LOGGER.debug("ValidateTemplate success");
        setResponse(rsp, 0);
        return rsp;
    }

    /**
     * 
     * <p>
     * 设置返回对象
     * <p>
     * 
     * @param response
     * @param retCode
     */
    private void setResponse(Response response, int retCode) {
        ErrorMsgHelper.setErrorMsg(retCode, response);
    }

    
    /**
     * Returns 5100003 for a null request and 5100001 for a null or empty user ID. Returns 5100002
     * when StringHelper.isOutOfBound rejects the ID against the bounds 1 and 256, and 0 otherwise.
     */
    private int checkNecessaryParameter(Request request) {
        if (null == request) {
            LOGGER.error("input parameter request is null.");
            return 5100003;
        }
        
        String userID = request.getUserID();
        
        if (StringHelper.isNullOrEmpty(userID)) {
            LOGGER.error("UserID of request is null or empty.");
            return 5100001;
        }
        
        if (StringHelper.isOutOfBound(userID, 1, 256)) {
            LOGGER.error("UserID:{} is OutOfBound.", userID);
            return 5100002;
        }
        return 0;
    }
}
