// Stand-in for the application framework's persistence layer: a failed SQL operation.
package org.wcc.framework.persistence.access.operator;

import org.wcc.framework.persistence.access.base.DBAccessException;

public class DBOperatorException extends DBAccessException
{
    private static final long serialVersionUID = 1L;

    public DBOperatorException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
