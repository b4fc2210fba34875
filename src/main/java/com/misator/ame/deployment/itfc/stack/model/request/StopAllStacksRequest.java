package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.common.request.Request;

/**
 * Stops all stacks as subtasks of a task.
 */
public class StopAllStacksRequest extends Request {
    private static final long serialVersionUID = 459900725808322730L;

    private long taskID;

    public long getTaskID() {
        return taskID;
    }
}
