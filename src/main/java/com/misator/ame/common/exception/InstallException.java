/*
 * Checked exception carrying an integer error code. Its message is always "error code " plus that
 * number, and the second constructor also keeps the underlying cause.
 */
package com.misator.ame.common.exception;

/**
 * Failure of a software installing operation, identified by its error code.
 */
public class InstallException extends Exception
{
    private static final long serialVersionUID = 3290475512846027153L;

    private final int errorCode;

    public InstallException(int errorCode)
    {
        super("error code " + errorCode);
        this.errorCode = errorCode;
    }

    public InstallException(int errorCode, Throwable cause)
    {
        super("error code " + errorCode, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
