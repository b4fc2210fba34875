package com.misator.ame.iso.model.response;

import com.misator.ame.common.response.Response;

/**
 * Response to an ISO creation: the ID given to the ISO.
 */
public class CreateISOResponse extends Response {

    private static final long serialVersionUID = -7055418539976380501L;

    private long isoId;

    public CreateISOResponse() {
    }

    public void setIsoId(long isoId) {
        this.isoId = isoId;
    }
}
