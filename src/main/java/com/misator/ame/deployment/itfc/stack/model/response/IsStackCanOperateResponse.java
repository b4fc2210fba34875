package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.common.response.Response;

/**
 * Whether the scaling groups of a stack let it be stopped or deleted.
 */
public class IsStackCanOperateResponse extends Response {
    private static final long serialVersionUID = -879454827772037171L;
}
