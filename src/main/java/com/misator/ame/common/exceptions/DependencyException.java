package com.misator.ame.common.exceptions;

/**
 * Failure of a dependency graph operation (a node that still waits on others, a cycle).
 */
public class DependencyException extends Exception
{
    private static final long serialVersionUID = 7721460372815904552L;

    public DependencyException(String message)
    {
        super(message);
    }

    public DependencyException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
