// Stand-in for the application framework's worker thread, the same as the application
// server's.
package org.wcc.framework.business.util.thread;

public abstract class ThreadImp extends org.wcc.appServer.thread.ThreadImp
{
    public ThreadImp(String threadName)
    {
        super(threadName);
    }

    public ThreadImp(String threadName, long interval)
    {
        super(threadName, interval);
    }
}
