package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.common.response.Response;

/**
 * Result of repairing an application, with the task that repairs it.
 */
public class RepairApplicationResponse extends Response {
    private static final long serialVersionUID = -107924015390241171L;

    private String appId;

    private Long taskId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }
}
