package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;

/**
 * Result of deleting an application (service instance), with the task that deletes it.
 */
public class DeleteServiceInstanceResponse extends CheckResponse {
    private static final long serialVersionUID = -819190557190823941L;

    private Long taskId;

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }
}
