package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.common.response.Response;

/**
 * Result of changing a stack.
 */
public class UpdateStackResponse extends Response {
    private static final long serialVersionUID = 932532572311280398L;
}
