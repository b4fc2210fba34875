/*
 * Changes an existing log entry, found by appLogIndex, to a new status, with an optional fail
 * reason and detail. One constructor takes the status only and another takes the status with a
 * fail reason. Every field also has a setter.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.deployment.itfc.common.CheckRequest;
import com.misator.ame.deployment.itfc.stack.model.data.Detail;
import com.misator.ame.deployment.itfc.stack.model.data.FailReason;
import com.misator.ame.deployment.itfc.stack.model.types.OpStatus;

/**
 * Updates the state of a logged operation.
 */
public class UpdateAppLogRequest extends CheckRequest {
    private static final long serialVersionUID = 530492515288995148L;

    /**
     * A boxed Long, so it is null when the request is built with the no-argument constructor and
     * never set.
     */
    private Long appLogIndex;

    private OpStatus status;

    private FailReason failReason;

    private Detail detail;

    public UpdateAppLogRequest() {
    }

    /**
     * Leaves failReason and detail null.
     */
    public UpdateAppLogRequest(Long appLogIndex, OpStatus status) {
        this.appLogIndex = appLogIndex;
        this.status = status;
    }

    /**
     * Same as the two-argument constructor, plus the fail reason; detail still needs setDetail.
     */
    public UpdateAppLogRequest(Long appLogIndex, OpStatus status, FailReason failReason) {
        this.appLogIndex = appLogIndex;
        this.status = status;
        this.failReason = failReason;
    }

    public Long getAppLogIndex() {
        return appLogIndex;
    }

    public void setAppLogIndex(Long appLogIndex) {
        this.appLogIndex = appLogIndex;
    }

    public OpStatus getStatus() {
        return status;
    }

    public void setStatus(OpStatus status) {
        this.status = status;
    }

    public FailReason getFailReason() {
        return failReason;
    }

    public void setFailReason(FailReason failReason) {
        this.failReason = failReason;
    }

    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }
}
