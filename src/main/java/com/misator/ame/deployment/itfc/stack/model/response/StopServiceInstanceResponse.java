package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;

/**
 * Result of stopping an application (service instance), with the task that stops it.
 */
public class StopServiceInstanceResponse extends CheckResponse {
    private static final long serialVersionUID = 505783570550836134L;

    private Long taskId;

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }
}
