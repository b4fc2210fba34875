package com.misator.ame.deployment.itfc.template.service;

import com.misator.ame.deployment.itfc.template.model.request.AnalysisTemplateRequest;
import com.misator.ame.deployment.itfc.template.model.response.AnalysisTemplateResponse;

/**
 * Template analysis service: checks a service template without deploying it.
 */
public interface ITemplateAnalysis {
    AnalysisTemplateResponse analysisTemplate(AnalysisTemplateRequest request);
}
