package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.common.response.Response;

/**
 * Result of changing a customized application.
 */
public class UpdateCustomizeAppTopoResp extends Response {
    private static final long serialVersionUID = 484707116144511864L;
}
