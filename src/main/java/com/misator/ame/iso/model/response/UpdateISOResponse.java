/*
 * Adds no fields; an update's result rides only on the inherited Response state.
 */
package com.misator.ame.iso.model.response;

import com.misator.ame.common.response.Response;

/**
 * Response to an ISO update.
 */
public class UpdateISOResponse extends Response {

    private static final long serialVersionUID = -1576739016670633208L;

    public UpdateISOResponse() {
    }
}
