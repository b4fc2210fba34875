package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.common.response.Response;

/**
 * Result of creating a customized application, with its ID.
 */
public class CreateCustomizeAppResponse extends Response {
    private static final long serialVersionUID = 452984619117694736L;

    private String appId;

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
