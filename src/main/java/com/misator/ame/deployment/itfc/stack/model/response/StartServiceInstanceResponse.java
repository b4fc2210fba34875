package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;

/**
 * Result of starting an application (service instance), with the task that starts it.
 */
public class StartServiceInstanceResponse extends CheckResponse {
    private static final long serialVersionUID = 156281272371116734L;

    private Long taskId;

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }
}
