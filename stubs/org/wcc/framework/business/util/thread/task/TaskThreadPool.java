// Stand-in for the application framework's task pool: a thread pool of core and maximum size
// whose idle threads end after the keep-alive time, with daemon threads or not, and the handler
// for tasks it can't take.
package org.wcc.framework.business.util.thread.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskThreadPool extends ThreadPoolExecutor
{
    public TaskThreadPool(int coreSize, int maxSize, long keepAliveMillis, boolean daemon,
            RejectedExecutionHandler handler)
    {
        super(coreSize, maxSize, keepAliveMillis, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), runnable -> {
                    Thread thread = new Thread(runnable, "TaskThreadPool");
                    thread.setDaemon(daemon);
                    return thread;
                }, handler);
    }
}
