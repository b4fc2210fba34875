// Stand-in for the application server's worker thread: once started it runs routine() again
// and again, waiting the interval between two runs (CycleMode.CYCLE), or once
// (CycleMode.MANUAL). An exception from routine() is logged and the cycle goes on.
package org.wcc.appServer.thread;

import org.wcc.framework.log.AppLogger;

public abstract class ThreadImp extends Thread
{
    private static final AppLogger LOGGER = AppLogger.getInstance(ThreadImp.class);

    public enum CycleMode
    {
        CYCLE, MANUAL
    }

    private final long interval;

    private CycleMode cycleMode;

    public ThreadImp(String threadName)
    {
        this(threadName, 0L);
    }

    public ThreadImp(String threadName, long interval)
    {
        super(threadName);
        this.interval = interval;
        this.cycleMode = interval > 0 ? CycleMode.CYCLE : CycleMode.MANUAL;
        setDaemon(true);
    }

    public void setCycleMode(CycleMode cycleMode)
    {
        this.cycleMode = cycleMode;
    }

    protected abstract void routine() throws Throwable;

    @Override
    public void run()
    {
        do
        {
            try
            {
                routine();
            }
            catch (Throwable e)
            {
                LOGGER.error("thread {} routine failed", getName(), e);
            }
            if (cycleMode != CycleMode.CYCLE)
            {
                return;
            }
            try
            {
                Thread.sleep(interval);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
        while (true);
    }
}
