package com.misator.ame.deployment.itfc.common;

import com.misator.ame.common.response.Response;

/**
 * Base of the responses to checked requests: the result code as text, "0" for success.
 */
public class CheckResponse extends Response {
    private static final long serialVersionUID = 2076519096445737869L;

    private String resCode;

    public String getResCode() {
        return resCode;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }
}
