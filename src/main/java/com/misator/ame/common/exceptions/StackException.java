/*
 * Checked exception carrying an error code and optional message parameters, both of which the
 * setters can replace after construction.
 */
package com.misator.ame.common.exceptions;

/**
 * Failure of a stack (application) operation: an error code, and the parameters that are filled
 * into the code's error message.
 */
public class StackException extends Exception
{
    private static final long serialVersionUID = 6093561372542283647L;

    private int errorCode;

    private String[] params;

    /**
     * No message is passed, so getMessage returns null and only the code identifies the failure.
     */
    public StackException(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public StackException(int errorCode, String message)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public StackException(int errorCode, String message, Throwable cause)
    {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * The array is kept by reference, not copied; the other constructors leave params null.
     */
    public StackException(int errorCode, String[] params, String message)
    {
        super(message);
        this.errorCode = errorCode;
        this.params = params;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    /**
     * Returns the stored array itself, so a caller's change to it shows here too.
     */
    public String[] getParams()
    {
        return params;
    }

    public void setParams(String[] params)
    {
        this.params = params;
    }
}
