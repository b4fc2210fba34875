package com.misator.ame.iso.model.response;

import com.misator.ame.common.response.Response;

/**
 * Response to a check of an ISO name.
 */
public class CheckISOResponse extends Response {

    private static final long serialVersionUID = -7836524983836660867L;

    public CheckISOResponse() {
    }
}
