package com.misator.ame.vmadapter.itfc.request;

import com.misator.ame.common.request.Request;

/**
 * Request to stop every running VM of the stacks, as a task.
 */
public class StopAllRunningVMsInStacksReq extends Request {

    private static final long serialVersionUID = -2081426264020141000L;

    private long taskId;

    public StopAllRunningVMsInStacksReq() {
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        return "StopAllRunningVMsInStacksReq [taskId=" + taskId + ", " + super.toString() + "]";
    }
}
