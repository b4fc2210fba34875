// Stand-in for the platform's task center (another server): an operation on its tasks that
// failed, with its error code.
package com.huawei.goku.taskcenter.common;

import com.huawei.goku.common.localirm.exception.ResourceOperationException;

/**
 * A task center operation that failed, with the task center's error code.
 */
public class TaskOperationException extends ResourceOperationException
{
    private static final long serialVersionUID = 1L;

    public TaskOperationException(String code, String message)
    {
        super(code, message);
    }
}
