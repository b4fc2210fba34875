// Stand-in for the platform's task center (another server): the status of a task.
package com.huawei.goku.taskcenter.common;

/**
 * The status of a task.
 */
public enum TaskCenterTaskStatus
{
    RUNNING,
    SUCCESS,
    FAILED,
    COMPLETED,
    CANCELLED;

    /**
     * True for the statuses a task ends in.
     */
    public boolean isEnd()
    {
        return this != RUNNING;
    }
}
