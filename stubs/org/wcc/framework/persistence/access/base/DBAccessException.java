// Stand-in for the application framework's persistence layer: a failed database access.
package org.wcc.framework.persistence.access.base;

public class DBAccessException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public DBAccessException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
