// Stand-in for the application framework's task executor: collects tasks, then runs them one
// after another, all at once waiting for all, or each within its time limit. A run takes the
// tasks added so far and leaves the executor empty for the next ones.
package org.wcc.framework.business.util.thread.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TaskExecutor
{
    private final ExecutorService pool;

    private final List<TaskImp> tasks = new ArrayList<TaskImp>();

    public TaskExecutor()
    {
        this(null);
    }

    public TaskExecutor(TaskThreadPool pool)
    {
        this.pool = pool;
    }

    public synchronized void addSubRoutine(TaskImp task)
    {
        tasks.add(task);
    }

    private synchronized List<TaskImp> takeTasks()
    {
        List<TaskImp> taken = new ArrayList<TaskImp>(tasks);
        tasks.clear();
        return taken;
    }

    public void runRoutineInTurn()
    {
        for (TaskImp task : takeTasks())
        {
            task.run();
        }
    }

    public void runRoutineParalleJoin() throws TaskRunException
    {
        List<TaskImp> taken = takeTasks();
        ExecutorService executor = pool != null ? pool : Executors.newCachedThreadPool();
        try
        {
            List<Future<?>> futures = new ArrayList<Future<?>>();
            for (TaskImp task : taken)
            {
                futures.add(executor.submit(task));
            }
            for (Future<?> future : futures)
            {
                future.get();
            }
        }
        catch (RejectedExecutionException | ExecutionException e)
        {
            throw new TaskRunException("tasks failed", e);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new TaskRunException("interrupted while waiting for tasks", e);
        }
        finally
        {
            if (executor != pool)
            {
                executor.shutdown();
            }
        }
    }

    /**
     * runs each task on a thread of its own and waits for it as long as the task's time limit;
     * a task that takes longer is interrupted
     */
    public void runRoutineForTime() throws TaskRunException
    {
        ExecutorService executor = pool != null ? pool : Executors.newCachedThreadPool();
        try
        {
            for (TaskImp task : takeTasks())
            {
                Future<?> future = executor.submit(task);
                try
                {
                    if (task.getTimeout() > 0)
                    {
                        future.get(task.getTimeout(), TimeUnit.MILLISECONDS);
                    }
                    else
                    {
                        future.get();
                    }
                }
                catch (TimeoutException e)
                {
                    future.cancel(true);
                    throw new TaskRunException("task did not end in " + task.getTimeout() + " ms", e);
                }
                catch (ExecutionException e)
                {
                    throw new TaskRunException("task failed", e);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    throw new TaskRunException("interrupted while waiting for a task", e);
                }
            }
        }
        catch (RejectedExecutionException e)
        {
            throw new TaskRunException("task not taken", e);
        }
        finally
        {
            if (executor != pool)
            {
                executor.shutdown();
            }
        }
    }
}
