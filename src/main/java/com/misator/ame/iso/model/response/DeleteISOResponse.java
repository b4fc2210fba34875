/*
 * Adds no fields; a deletion's outcome travels only in the inherited Response state.
 */
package com.misator.ame.iso.model.response;

import com.misator.ame.common.response.Response;

/**
 * Response to an ISO deletion.
 */
public class DeleteISOResponse extends Response {

    private static final long serialVersionUID = 8122445780632970234L;

    public DeleteISOResponse() {
    }
}
