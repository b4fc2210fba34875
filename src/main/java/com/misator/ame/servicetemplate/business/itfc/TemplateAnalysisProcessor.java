/*
 * Single-method contract turning an AnalysisTemplateRequest into an AnalysisTemplateResponse;
 * TemplateAnalysisImpl forwards its calls to an implementation of it.
 */
package com.misator.ame.servicetemplate.business.itfc;

import com.misator.ame.deployment.itfc.template.model.request.AnalysisTemplateRequest;
import com.misator.ame.deployment.itfc.template.model.response.AnalysisTemplateResponse;

public  interface  TemplateAnalysisProcessor {
    AnalysisTemplateResponse analysisTemplate(AnalysisTemplateRequest request);
}
