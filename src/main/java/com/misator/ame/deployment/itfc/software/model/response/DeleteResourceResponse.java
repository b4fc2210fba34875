package com.misator.ame.deployment.itfc.software.model.response;

import com.misator.ame.common.response.Response;

/**
 * Answers a resource deletion. It carries only the result.
 */
public class DeleteResourceResponse extends Response {
    private static final long serialVersionUID = 1554184449608248588L;
}
