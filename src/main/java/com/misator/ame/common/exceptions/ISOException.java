package com.misator.ame.common.exceptions;

/**
 * Failure of an ISO image operation, identified by its error code.
 */
public class ISOException extends Exception
{
    private static final long serialVersionUID = -2318746519021746431L;

    private final int errorCode;

    public ISOException(int errorCode)
    {
        super("error code " + errorCode);
        this.errorCode = errorCode;
    }

    public ISOException(int errorCode, String message)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
