package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;

/**
 * Answers whether an application name is free; "0" when it is.
 */
public class CheckAppNameResponse extends CheckResponse {
    private static final long serialVersionUID = -770387501079936961L;
}
