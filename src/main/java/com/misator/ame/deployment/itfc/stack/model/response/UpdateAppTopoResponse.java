package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.common.response.Response;

/**
 * Result of refreshing the topology of an application; errorCode 0 on success.
 */
public class UpdateAppTopoResponse extends Response {
    private static final long serialVersionUID = -538120827630792193L;

    private int errorCode;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
