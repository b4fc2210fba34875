package com.misator.ame.deployment.itfc.software.model.response;

import com.misator.ame.common.response.Response;

/**
 * Answers a resource change. It carries only the result.
 */
public class UpdateResourceResponse extends Response {
    private static final long serialVersionUID = 2992302416822911167L;
}
