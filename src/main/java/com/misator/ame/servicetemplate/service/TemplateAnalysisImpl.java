/*
 * Implements ITemplateAnalysis by passing each request straight to a
 * TemplateAnalysisProcessorImpl, created once per instance when the field initializes. It returns
 * that processor's response unchanged and adds no checks or state of its own.
 */
package com.misator.ame.servicetemplate.service;

import com.misator.ame.deployment.itfc.template.model.request.AnalysisTemplateRequest;
import com.misator.ame.deployment.itfc.template.model.response.AnalysisTemplateResponse;
import com.misator.ame.deployment.itfc.template.service.ITemplateAnalysis;
import com.misator.ame.servicetemplate.business.impl.TemplateAnalysisProcessorImpl;
import com.misator.ame.servicetemplate.business.itfc.TemplateAnalysisProcessor;

public class TemplateAnalysisImpl implements ITemplateAnalysis {

    private final TemplateAnalysisProcessor processor = new TemplateAnalysisProcessorImpl();

    @Override
    public AnalysisTemplateResponse analysisTemplate(final AnalysisTemplateRequest request) {
        return processor.analysisTemplate(request);
    }
}
