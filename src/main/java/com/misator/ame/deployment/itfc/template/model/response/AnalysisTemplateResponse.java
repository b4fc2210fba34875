package com.misator.ame.deployment.itfc.template.model.response;

import com.misator.ame.common.response.Response;

/**
 * Answers a template check. It carries only the result.
 */
public class AnalysisTemplateResponse extends Response {
    private static final long serialVersionUID = 3278104927178856264L;
}
