// Stand-in for the platform's resource exception: an operation of the infrastructure resource
// manager or the task center that failed, with their error code.
package com.huawei.goku.common.localirm.exception;

import com.huawei.goku.common.exception.OperationException;

/**
 * An operation on a platform resource that failed, with the platform's error code.
 */
public class ResourceOperationException extends OperationException
{
    private static final long serialVersionUID = 1L;

    public ResourceOperationException(String code, String message)
    {
        super(code, message);
    }
}
