package com.misator.ame.software.business.model;

import java.util.Map;

/**
 * Failure of a software resource operation: an error code, and the parameters of its message
 * (kept from a wrapped ResourceException).
 */
public class ResourceException extends Exception
{
    private static final long serialVersionUID = -6187324405319826627L;

    private final int errorCode;

    private final String[] params;

    public ResourceException(String message, int errorCode)
    {
        super(message);
        this.errorCode = errorCode;
        this.params = null;
    }

    /**
     * The message is the error message in each language, as a response carries it.
     */
    public ResourceException(Map<String, String> errMsg, int errorCode)
    {
        super(null == errMsg ? null : errMsg.toString());
        this.errorCode = errorCode;
        this.params = null;
    }

    public ResourceException(Throwable cause, int errorCode)
    {
        super(cause);
        this.errorCode = errorCode;
        this.params = cause instanceof ResourceException ? ((ResourceException) cause).getParams() : null;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String[] getParams()
    {
        return params;
    }
}
