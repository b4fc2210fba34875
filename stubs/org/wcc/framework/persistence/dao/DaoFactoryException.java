// Stand-in for the application framework's persistence layer: a data access object that can't
// be built.
package org.wcc.framework.persistence.dao;

public class DaoFactoryException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public DaoFactoryException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
