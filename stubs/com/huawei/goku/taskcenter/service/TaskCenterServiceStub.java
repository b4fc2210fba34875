// Stand-in for the platform's task center (another server that tracks long tasks), behind
// ITaskCenterService. It keeps the tasks and sub tasks applied for, what each was registered as,
// and the bookers, in memory and saved (StandInState) after each change, so that they outlive a
// restart. It hands back the registered app data as it was given.
// - A task runs until updateTask or a progress query ends it. A task whose sub tasks are all
//   applied for (subTaskApplyOver) ends when they have all ended: SUCCESS when they all succeeded,
//   FAILED otherwise (with the error code of the first failed one).
// - Every taskcenter.query.interval ms (default 10000) it asks the module, through
//   ITaskCenterCallbackAME.callbackQueryFunc, for the progress of each running task registered with
//   needCallbackQuery, and takes over the status and failure it answers.
// - When a task registered under an event type with a booker ends, it calls the module's
//   ITaskCenterCallbackAME.callbackBookerFunc once with the task.
// Callbacks run on its own threads; the callback service is found through ServiceProxyFactory.
package com.huawei.goku.taskcenter.service;

import com.huawei.goku.taskcenter.common.FailInfo;
import com.huawei.goku.taskcenter.common.InnerModule;
import com.huawei.goku.taskcenter.common.TaskCenterStatusPolicy;
import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;
import com.huawei.goku.taskcenter.common.TaskOperationException;
import com.huawei.goku.taskcenter.model.TaskCenterTaskInfo;
import com.huawei.goku.taskcenter.model.request.TCApplySubTaskRequest;
import com.huawei.goku.taskcenter.model.request.TCApplyTaskRequest;
import com.huawei.goku.taskcenter.model.request.TCQueryTaskDetailInfoRequest;
import com.huawei.goku.taskcenter.model.request.TCQueryTaskInfoRequest;
import com.huawei.goku.taskcenter.model.request.TCRegisterBookerRequest;
import com.huawei.goku.taskcenter.model.request.TCRegisterTaskRequest;
import com.huawei.goku.taskcenter.model.response.TCCallbackBookerFuncResponse;
import com.huawei.goku.taskcenter.model.response.TCCallbackQueryFuncResponse;
import com.huawei.goku.taskcenter.model.response.TCQueryTaskDetailInfoResponse;
import com.misator.ame.deployment.itfc.taskcenter.service.ITaskCenterCallbackAME;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.wcc.appServer.StandInState;
import org.wcc.framework.AppProperties;
import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;

/**
 * The task center, with one in-memory state shared by every lookup.
 */
public class TaskCenterServiceStub implements ITaskCenterService
{
    /** Error code: there is no such task. */
    public static final String TASK_NOT_FOUND = "1300001";

    /** Error code: the request misses what it needs. */
    public static final String INVALID_REQUEST = "1300002";

    /** Error code: the task takes no more sub tasks. */
    public static final String APPLY_OVER = "1300003";

    private static final AppLogger LOGGER = AppLogger.getInstance(TaskCenterServiceStub.class);

    private static final long NO_PARENT = -1L;

    private static final String INTERVAL_SETTING = "taskcenter.query.interval";

    private static final long DEFAULT_INTERVAL = 10000L;

    private static final Object LOCK = new Object();

    /** Tasks by id, in the order applied for. */
    private static final Map<Long, Task> TASKS = new LinkedHashMap<Long, Task>();

    /** Bookers as module + "/" + event type. */
    private static final Set<String> BOOKERS = new HashSet<String>();

    private static long lastTaskId = 0L;

    private static ScheduledExecutorService workers;

    /** The name the state is saved under. */
    private static final String STATE = "taskcenter";

    static
    {
        Saved saved = StandInState.load(STATE, Saved.class);
        if (saved != null)
        {
            TASKS.putAll(saved.tasks);
            BOOKERS.addAll(saved.bookers);
            lastTaskId = saved.lastTaskId;
            for (Task task : TASKS.values())
            {
                // The progress of running tasks is asked for again.
                if (task.registration != null && task.registration.isNeedCallbackQuery()
                    && !task.info.getStatus().isEnd())
                {
                    startWorkers();
                }
            }
        }
    }

    public TaskCenterServiceStub()
    {
    }

    @Override
    public long applyTask(TCApplyTaskRequest request)
    {
        if (request == null)
        {
            throw new TaskOperationException(INVALID_REQUEST, "no request");
        }
        synchronized (LOCK)
        {
            long taskId = newTask(request.getUserId(), NO_PARENT).info.getTaskId();
            save();
            return taskId;
        }
    }

    @Override
    public long applySubTask(TCApplySubTaskRequest request)
    {
        if (request == null)
        {
            throw new TaskOperationException(INVALID_REQUEST, "no request");
        }
        synchronized (LOCK)
        {
            Task parent = find(request.getParentTaskId());
            if (parent.applyOver || parent.info.getStatus().isEnd())
            {
                throw new TaskOperationException(APPLY_OVER, "task " + request.getParentTaskId()
                    + " takes no more sub tasks");
            }
            Task sub = newTask(request.getUserId(), parent.info.getTaskId());
            parent.subTaskIds.add(sub.info.getTaskId());
            save();
            return sub.info.getTaskId();
        }
    }

    @Override
    public void registerTask(TCRegisterTaskRequest request)
    {
        if (request == null || request.getModule() == null || request.getEventTypeString() == null)
        {
            throw new TaskOperationException(INVALID_REQUEST, "a task is registered with a module and an event type");
        }
        Map<String, Object> appData = request.getAppData();
        TCRegisterTaskRequest registration = new TCRegisterTaskRequest(request.getModule(), request.getTaskId(),
            request.getEventTypeString(), request.getEntityType(), request.getEntityId(), request.getEntityName());
        registration.setAppData(appData);
        registration.setNeedCallbackQuery(request.isNeedCallbackQuery());
        synchronized (LOCK)
        {
            Task task = find(request.getTaskId());
            task.registration = registration;
            task.info.setEventTypeString(request.getEventTypeString());
            task.info.setAppTaskData(appData);
            if (registration.isNeedCallbackQuery())
            {
                startWorkers();
            }
            taskChanged(task);
            save();
        }
    }

    @Override
    public void registerBooker(TCRegisterBookerRequest request)
    {
        if (request == null || request.getModule() == null || request.getEventTypeString() == null)
        {
            throw new TaskOperationException(INVALID_REQUEST, "a booker is registered with a module and an event type");
        }
        synchronized (LOCK)
        {
            BOOKERS.add(bookerKey(request.getModule(), request.getEventTypeString()));
            save();
        }
    }

    /**
     * The policy argument is never read here: null or not, the parent is then ended from its sub
     * tasks by endFromSubTasks, the rule that ITaskCenterService describes for a null policy only,
     * while it says a given policy decides how the task ends.
     */
    @Override
    public void subTaskApplyOver(long parentTaskId, TaskCenterStatusPolicy policy)
    {
        synchronized (LOCK)
        {
            Task parent = find(parentTaskId);
            parent.applyOver = true;
            taskChanged(parent);
            save();
        }
    }

    @Override
    public void updateTask(TaskCenterTaskInfo taskInfo)
    {
        if (taskInfo == null)
        {
            throw new TaskOperationException(INVALID_REQUEST, "no task");
        }
        synchronized (LOCK)
        {
            Task task = find(taskInfo.getTaskId());
            if (taskInfo.getStatus() != null)
            {
                task.info.setStatus(taskInfo.getStatus());
            }
            if (taskInfo.getErrorCode() != null)
            {
                task.info.setErrorCode(taskInfo.getErrorCode());
            }
            if (taskInfo.getFailReason() != null)
            {
                task.info.setFailReason(taskInfo.getFailReason());
            }
            taskChanged(task);
            save();
        }
    }

    @Override
    public TaskCenterTaskInfo queryTaskInfo(TCQueryTaskInfoRequest request)
    {
        if (request == null)
        {
            throw new TaskOperationException(INVALID_REQUEST, "no request");
        }
        synchronized (LOCK)
        {
            return copy(find(request.getTaskId()).info);
        }
    }

    @Override
    public TCQueryTaskDetailInfoResponse queryTaskDetailInfo(TCQueryTaskDetailInfoRequest request)
    {
        if (request == null)
        {
            throw new TaskOperationException(INVALID_REQUEST, "no request");
        }
        synchronized (LOCK)
        {
            Task task = find(request.getTaskId());
            TCQueryTaskDetailInfoResponse response = new TCQueryTaskDetailInfoResponse();
            response.setTaskInfo(copy(task.info));
            if (request.isWithSubTask())
            {
                List<TaskCenterTaskInfo> subs = new ArrayList<TaskCenterTaskInfo>(task.subTaskIds.size());
                for (Long subTaskId : task.subTaskIds)
                {
                    subs.add(copy(TASKS.get(subTaskId).info));
                }
                response.setSubTaskInfos(subs);
            }
            return response;
        }
    }

    private static Task newTask(String userId, long parentTaskId)
    {
        TaskCenterTaskInfo info = new TaskCenterTaskInfo();
        info.setTaskId(++lastTaskId);
        info.setParentTaskId(parentTaskId);
        info.setUserId(userId);
        info.setStatus(TaskCenterTaskStatus.RUNNING);
        Task task = new Task(info);
        TASKS.put(info.getTaskId(), task);
        return task;
    }

    private static Task find(long taskId)
    {
        Task task = TASKS.get(taskId);
        if (task == null)
        {
            throw new TaskOperationException(TASK_NOT_FOUND, "no task " + taskId);
        }
        return task;
    }

    /**
     * After a change of the task (under LOCK): ends it from its sub tasks when it can, calls its
     * booker once when it has ended, and passes the change on to its parent.
     */
    private static void taskChanged(Task task)
    {
        if (task.applyOver && !task.info.getStatus().isEnd())
        {
            endFromSubTasks(task);
        }
        if (!task.info.getStatus().isEnd())
        {
            return;
        }
        if (!task.booked && task.registration != null
            && BOOKERS.contains(bookerKey(task.registration.getModule(), task.registration.getEventTypeString())))
        {
            task.booked = true;
            callBooker(task.registration.getModule(), copy(task.info));
        }
        long parentTaskId = task.info.getParentTaskId();
        if (parentTaskId != NO_PARENT && TASKS.containsKey(parentTaskId))
        {
            taskChanged(TASKS.get(parentTaskId));
        }
    }

    private static void endFromSubTasks(Task task)
    {
        Task firstFailed = null;
        for (Long subTaskId : task.subTaskIds)
        {
            Task sub = TASKS.get(subTaskId);
            TaskCenterTaskStatus status = sub.info.getStatus();
            if (!status.isEnd())
            {
                return;
            }
            if (status != TaskCenterTaskStatus.SUCCESS && firstFailed == null)
            {
                firstFailed = sub;
            }
        }
        if (firstFailed == null)
        {
            task.info.setStatus(TaskCenterTaskStatus.SUCCESS);
            return;
        }
        task.info.setStatus(TaskCenterTaskStatus.FAILED);
        if (task.info.getErrorCode() == null)
        {
            task.info.setErrorCode(firstFailed.info.getErrorCode());
        }
        if (task.info.getFailReason() == null)
        {
            task.info.setFailReason(firstFailed.info.getFailReason());
        }
    }

    private static void callBooker(final InnerModule module, final TaskCenterTaskInfo taskInfo)
    {
        startWorkers();
        workers.execute(new Runnable()
        {
            @Override
            public void run()
            {
                ITaskCenterCallbackAME callback = callbackOf(module);
                if (callback == null)
                {
                    return;
                }
                try
                {
                    TCCallbackBookerFuncResponse response = callback.callbackBookerFunc(taskInfo);
                    LOGGER.debug("booker of task {} answered {}", taskInfo.getTaskId(),
                        response == null ? null : response.getRetCode());
                }
                catch (RuntimeException e)
                {
                    LOGGER.error("booker of task " + taskInfo.getTaskId() + " failed", e);
                }
            }
        });
    }

    /**
     * Asks the modules for the progress of the running tasks registered with needCallbackQuery.
     */
    private static void queryProgress()
    {
        List<TCRegisterTaskRequest> asked = new ArrayList<TCRegisterTaskRequest>();
        synchronized (LOCK)
        {
            for (Task task : TASKS.values())
            {
                if (task.registration != null && task.registration.isNeedCallbackQuery()
                    && !task.info.getStatus().isEnd())
                {
                    asked.add(task.registration);
                }
            }
        }
        for (TCRegisterTaskRequest registration : asked)
        {
            ITaskCenterCallbackAME callback = callbackOf(registration.getModule());
            if (callback == null)
            {
                return;
            }
            TCCallbackQueryFuncResponse response;
            try
            {
                response = callback.callbackQueryFunc(registration);
            }
            catch (RuntimeException e)
            {
                LOGGER.error("progress query of task " + registration.getTaskId() + " failed", e);
                continue;
            }
            if (response == null || response.getStatus() == null)
            {
                continue;
            }
            synchronized (LOCK)
            {
                Task task = TASKS.get(registration.getTaskId());
                if (task == null || task.info.getStatus().isEnd())
                {
                    continue;
                }
                task.info.setStatus(response.getStatus());
                FailInfo failInfo = response.getFailInfo();
                if (failInfo != null && failInfo.getErrorCode() != null)
                {
                    task.info.setErrorCode(failInfo.getErrorCode());
                }
                if (failInfo != null && failInfo.getFailReason() != null)
                {
                    task.info.setFailReason(failInfo.getFailReason());
                }
                taskChanged(task);
                save();
            }
        }
    }

    private static ITaskCenterCallbackAME callbackOf(InnerModule module)
    {
        if (module != InnerModule.AME)
        {
            return null;
        }
        try
        {
            ITaskCenterCallbackAME callback = ServiceProxyFactory.lookup(ITaskCenterCallbackAME.class);
            if (callback == null)
            {
                LOGGER.error("no callback service of module {}", module);
            }
            return callback;
        }
        catch (RuntimeException e)
        {
            LOGGER.error("cannot find the callback service of module " + module, e);
            return null;
        }
    }

    private static void startWorkers()
    {
        synchronized (LOCK)
        {
            if (workers != null)
            {
                return;
            }
            final AtomicInteger count = new AtomicInteger();
            workers = Executors.newScheduledThreadPool(4, runnable -> {
                Thread thread = new Thread(runnable, "taskcenter-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            });
            long interval = Long.parseLong(AppProperties.get(INTERVAL_SETTING, String.valueOf(DEFAULT_INTERVAL)));
            workers.scheduleWithFixedDelay(() -> {
                try
                {
                    queryProgress();
                }
                catch (RuntimeException e)
                {
                    LOGGER.error("progress queries failed", e);
                }
            }, interval, interval, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Saves the state after a change, under LOCK.
     */
    private static void save()
    {
        Saved saved = new Saved();
        saved.tasks = TASKS;
        saved.bookers = BOOKERS;
        saved.lastTaskId = lastTaskId;
        StandInState.save(STATE, saved);
    }

    private static String bookerKey(InnerModule module, String eventType)
    {
        return module + "/" + eventType;
    }

    private static TaskCenterTaskInfo copy(TaskCenterTaskInfo info)
    {
        TaskCenterTaskInfo copy = new TaskCenterTaskInfo();
        copy.setTaskId(info.getTaskId());
        copy.setParentTaskId(info.getParentTaskId());
        copy.setUserId(info.getUserId());
        copy.setEventTypeString(info.getEventTypeString());
        copy.setStatus(info.getStatus());
        copy.setErrorCode(info.getErrorCode());
        copy.setFailReason(info.getFailReason());
        copy.setAppTaskData(info.getAppTaskData() == null ? null : new HashMap<String, Object>(info.getAppTaskData()));
        return copy;
    }

    private static final class Task
    {
        private final TaskCenterTaskInfo info;

        private final List<Long> subTaskIds = new ArrayList<Long>();

        private TCRegisterTaskRequest registration;

        private boolean applyOver;

        private boolean booked;

        private Task(TaskCenterTaskInfo info)
        {
            this.info = info;
        }

        /** For a task read back from the saved state. */
        private Task()
        {
            this(null);
        }
    }

    /**
     * What is saved: the tasks, the bookers and the last task id.
     */
    private static final class Saved
    {
        private Map<Long, Task> tasks;

        private Set<String> bookers;

        private long lastTaskId;
    }
}
