package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.common.request.Request;

/**
 * Starts all stacks as subtasks of a task.
 */
public class StartAllStacksRequest extends Request {
    private static final long serialVersionUID = 766276145994045556L;

    private long taskID;

    public long getTaskID() {
        return taskID;
    }
}
