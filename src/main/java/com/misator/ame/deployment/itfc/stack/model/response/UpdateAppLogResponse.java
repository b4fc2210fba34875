package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;

/**
 * Result of updating a logged operation, with the index of its log entry.
 */
public class UpdateAppLogResponse extends CheckResponse {
    private static final long serialVersionUID = 580895561668879966L;

    private long appLogIndex;

    public UpdateAppLogResponse() {
    }

    public UpdateAppLogResponse(long appLogIndex) {
        this.appLogIndex = appLogIndex;
    }
}
