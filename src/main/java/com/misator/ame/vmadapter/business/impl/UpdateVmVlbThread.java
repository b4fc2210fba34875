/*
 * Checks an update-VM-binding request and runs its UpdateVmVlbExecutor through a task executor. A
 * null request, or one that fails request.check(), stops before any task is queued. Each thread
 * instance owns its own TaskExecutor, and the executor is added as its only sub-routine and then
 * started with runRoutineInTurn.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.vlb.model.request.UpdateVmBindVlbReqest;
import com.misator.ame.vlb.model.response.UpdateVmBindVlbResponse;

import org.wcc.framework.business.util.thread.task.TaskExecutor;
import org.wcc.framework.log.AppLogger;

public class UpdateVmVlbThread implements Runnable
{

    /**
     * Log the program message.
     */
    private final AppLogger LOGGER = AppLogger.getInstance(UpdateVmVlbThread.class);

    /**
     * The request info.
     */
    private UpdateVmBindVlbReqest request = null;

    /**
     * A task thread pool.
     */
    private final TaskExecutor TASK_POOL = new TaskExecutor();

    /**
     * The request may be null here, because run() checks it first.
     */
    public UpdateVmVlbThread(UpdateVmBindVlbReqest request)
    {
        this.request = request;
    }

    @Override
    public void run()
    {
        if (request == null)
        {
            LOGGER.error("updateBindVlb error, request is null");
            return;
        }

        LOGGER.debug("Enter updateVmBindVlb, {}", request);
        UpdateVmBindVlbResponse response = new UpdateVmBindVlbResponse();

        if (!request.check())
        {
            LOGGER.error("updateBindVlb error, request is invalid");
            response.setResult(5100001);
            return;
        }

        LOGGER.debug("add UpdateScalingVlbExecutor.");
        UpdateVmVlbExecutor updateExecutor = new UpdateVmVlbExecutor(request);
        TASK_POOL.addSubRoutine(updateExecutor);
        TASK_POOL.runRoutineInTurn();
    }
}
