// Stand-in for the application framework's unchecked exception.
package org.wcc.framework;

public class AppRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public AppRuntimeException(String message)
    {
        super(message);
    }

    public AppRuntimeException(Exception cause)
    {
        super(cause);
    }
}
