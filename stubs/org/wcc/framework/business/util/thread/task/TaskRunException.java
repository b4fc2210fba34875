// Stand-in for the application framework: tasks that could not be run or did not end in time.
package org.wcc.framework.business.util.thread.task;

public class TaskRunException extends Exception
{
    private static final long serialVersionUID = 1L;

    public TaskRunException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
