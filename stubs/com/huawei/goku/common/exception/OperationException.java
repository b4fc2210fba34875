// Stand-in for the platform's common exception: an operation that failed, with the platform's
// error code.
package com.huawei.goku.common.exception;

/**
 * An operation that failed, with the platform's error code.
 */
public class OperationException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    private final String code;

    public OperationException(String code, String message)
    {
        super(message);
        this.code = code;
    }

    public OperationException(String code, String message, Throwable cause)
    {
        super(message, cause);
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }
}
