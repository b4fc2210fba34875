package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.common.response.Response;

/**
 * Result of deleting a stack.
 */
public class DeleteStackResponse extends Response {
    private static final long serialVersionUID = -379007811617115555L;
}
