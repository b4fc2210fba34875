/*
 * Base for work that must finish within a time limit. start runs the subclass's execute on a new
 * non-daemon thread, then blocks the caller on lock until that thread signals completion or the
 * delay in seconds runs out. On running out, timeout is called on the caller's thread. canBreak,
 * guarded by lock, is the completion flag; the worker sets it and notifies in a finally block, so
 * an exception in execute also ends the wait. Subclasses can publish a value through setTaskResult
 * for later getTaskResult calls.
 */
package com.misator.ame.installing.common;

import com.misator.ame.common.util.DateTimeHelper;

import org.wcc.framework.log.AppLogger;

public abstract class AbstractTimeoutTask
{
    private static final AppLogger LOGGER = AppLogger.getInstance(AbstractTimeoutTask.class);
    protected final Object lock = new Object();
    private static final int SECOND = 1000;
	private boolean canBreak;
	private String threadName;
	//用于获取线程运行结果
	private Object taskResult ;

    public AbstractTimeoutTask(String name)
    {
        synchronized (lock)
        {
	        this.canBreak = false;
        }
	    if (StringUtil.isNullOrEmpty(name))
	    {
		    // 现场生成一个默认的线程名称
		    this.threadName = AbstractTimeoutTask.class.getName() + DateTimeHelper.getCurrentUTCTime();
	    }
	    else
	    {
		    this.threadName = name;
	    }
    }
    
    /**
     * Synchronized on the instance rather than on lock, so result access does not contend with the
     * wait in start.
     */
    protected synchronized void setTaskResult(Object obj){
    	taskResult = obj;
    }
    
    public synchronized Object getTaskResult(){
    	return taskResult;
    }

    public abstract void execute();

    public abstract void timeout();

    public void error(Exception ex) 
    {
        LOGGER.error(this.threadName+".execute() throw an exception.",ex);
    }

    public final void start(final int delay) {
        final long startTaskTime = System.nanoTime();
    	Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                LOGGER.info("task {} start. timeout={}s.",new String[] { threadName,String.valueOf(delay)});
                try {
                    execute();
                }
                catch (Exception ex)
                {
                    error(ex);
                }
                finally
                {
	                synchronized (lock)
	                {
		                canBreak = true;
                        try {
                            lock.notifyAll();
                        } catch (Exception ex) {
                            LOGGER.error("lock.notifyAll failed", ex);
                        }
	                }
                }
                LOGGER.info("task {} finished.",threadName);
            }
        }, this.threadName);
        thread.setDaemon(false);
        thread.start();

        // Remaining time is kept as whole milliseconds in diff plus a nanosecond part in wait,
        // both passed to lock.wait. For example, delay 5 gives diff 5000.
        long diff = delay * SECOND;
        int wait = 0;
        synchronized (lock)
        {
            while (canBreak == false && diff >= 0)
            {
                long start = System.nanoTime();
                try
                {
                    lock.wait(diff,wait);
                }
                catch (InterruptedException ex)
				{
					LOGGER.warn("have an exception",ex);
				}
                long end = System.nanoTime();
                long elapsed = end - start;
                // Each pass subtracts the measured time. Under 1 ms takes one millisecond off and
                // carries the nanoseconds into wait; over 1 ms takes off whole milliseconds and
                // keeps the remainder. For example, 2,300,000 ns elapsed takes 2 from diff and
                // sets wait to 300,000.
                if (elapsed < 1000000L)
                {
                    wait = (int) elapsed;
                    diff--;
                }
                else if (elapsed == 1000000L)
                {
                    //经过的纳秒数正好是1ms
                    diff--;
                }
                else
                {
                    wait = (int) (elapsed % 1000000L);
                    diff -= (elapsed - wait) / 1000000L;
                }
                // Fires only if the worker has not finished. start does not interrupt the worker,
                // and the break ends the loop even when timeout throws.
                if (diff < 0 && !canBreak)
                {
                	final long timeoutTaskTime = System.nanoTime();
                    try
                    {
                        timeout();
                    } catch (Exception ex)
                    {
                        LOGGER.warn("timeout failed.",ex);
                    }
                    finally
                    {
                        LOGGER.error("task {} time-out {}",new String[] { this.threadName,String.valueOf((timeoutTaskTime - startTaskTime ) / 1000 / 1000 /1000)});
                    }
                    break;
                }
            }
        }
    }
}
