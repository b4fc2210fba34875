// Stand-in for the platform's REST client exception: a REST call that failed.
package com.huawei.goku.common.exception;

/**
 * A REST call that failed: the peer could not be reached or did not answer with success.
 */
public class RestOperationException extends OperationException
{
    private static final long serialVersionUID = 1L;

    public RestOperationException(String code, String message)
    {
        super(code, message);
    }

    public RestOperationException(String code, String message, Throwable cause)
    {
        super(code, message, cause);
    }
}
