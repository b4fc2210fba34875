/*
 * Declares template parsing into a DeploymentTemplate, with messages collected in errorMsgs and
 * failures thrown as TemplateAnalysisException, and deploy-time calculation for stack resources
 * against the same StackEnvironment.
 */
package com.misator.ame.servicetemplate.business.itfc;

import com.misator.ame.application.business.constants.DeploymentTemplate;
import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.common.exceptions.TemplateAnalysisException;

import java.util.List;
import java.util.Map;

public interface TemplateParse {
    public DeploymentTemplate analysis(String templateBody, StackEnvironment stackEnv, final List<String> errorMsgs) throws TemplateAnalysisException;



    public void calcStackDeployTime(Map<String, TemplateResource> stackResources, final StackEnvironment stackEnv);

}
