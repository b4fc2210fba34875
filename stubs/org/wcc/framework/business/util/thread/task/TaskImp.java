// Stand-in for the application framework's task: one routine that a TaskExecutor runs, with the
// longest time it may take (0 for no limit).
package org.wcc.framework.business.util.thread.task;

public abstract class TaskImp implements Runnable
{
    private final long timeout;

    public TaskImp()
    {
        this(0L);
    }

    public TaskImp(long timeout)
    {
        this.timeout = timeout;
    }

    long getTimeout()
    {
        return timeout;
    }

    protected abstract void routine() throws InterruptedException;

    @Override
    public void run()
    {
        try
        {
            routine();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
