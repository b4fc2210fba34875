package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.common.response.Response;

/**
 * Result of starting a stack.
 */
public class StartStackResponse extends Response {
    private static final long serialVersionUID = -177737834853927701L;
}
