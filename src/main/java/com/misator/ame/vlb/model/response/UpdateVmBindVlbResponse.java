package com.misator.ame.vlb.model.response;

import com.misator.ame.common.response.Response;

/**
 * Response to an update of the listeners a VM is bound to: the task that does it.
 */
public class UpdateVmBindVlbResponse extends Response {

    private static final long serialVersionUID = -4392964499006594064L;

    private Long taskId;

    public UpdateVmBindVlbResponse() {
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }
}
