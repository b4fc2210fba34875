package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.common.response.Response;

/**
 * Result of stopping a stack.
 */
public class StopStackResponse extends Response {
    private static final long serialVersionUID = 568864967360879184L;
}
