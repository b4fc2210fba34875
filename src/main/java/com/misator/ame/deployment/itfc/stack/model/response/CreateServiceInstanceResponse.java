package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;

/**
 * Result of creating an application (service instance): its ID and the task that creates it.
 */
public class CreateServiceInstanceResponse extends CheckResponse {
    private static final long serialVersionUID = 420828733487410678L;

    private String instanceID;

    private Long taskId;

    public void setInstanceID(String instanceID) {
        this.instanceID = instanceID;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }
}
