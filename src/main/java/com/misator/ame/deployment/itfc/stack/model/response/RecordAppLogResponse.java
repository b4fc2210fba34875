package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;

/**
 * Result of recording an operation: the index of the new log entry.
 */
public class RecordAppLogResponse extends CheckResponse {
    private static final long serialVersionUID = -790684760014672773L;

    private long appLogIndex;

    public RecordAppLogResponse() {
    }

    public RecordAppLogResponse(long appLogIndex) {
        this.appLogIndex = appLogIndex;
    }

    public long getAppLogIndex() {
        return appLogIndex;
    }
}
