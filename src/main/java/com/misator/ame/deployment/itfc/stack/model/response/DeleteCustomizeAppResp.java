package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.common.response.Response;

/**
 * Result of deleting a customized application.
 */
public class DeleteCustomizeAppResp extends Response {
    private static final long serialVersionUID = -772164788255853823L;
}
