/*
 * Periodically picks work from the task table and hands it to processors on a shared thread pool.
 * Each run first queries the PROCESSING tasks for each task type. It queries the PENDING tasks
 * only while the PROCESSING count is below the configured capacity, and it keeps the first task of
 * each kind in four fields. It then turns each held task into a processor chosen by its status and
 * type, and submits it. The four fields persist between runs and are overwritten only when a query
 * returns a row, so a task fetched earlier stays held until another row replaces it.
 */
package com.misator.ame.application.business.impl.task;

import com.misator.ame.application.business.constants.TaskStatus;
import com.misator.ame.application.repository.TaskDaoImpl;
import com.misator.ame.application.repository.db.model.TaskBean;
import com.misator.ame.common.business.impl.ConfigImpl;
import com.misator.ame.common.util.ThreadPoolManger;
import com.misator.ame.deployment.itfc.common.TaskType;

import java.util.List;
import java.util.TimerTask;

import org.springframework.stereotype.Service;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * TaskDispatcher Class
 */
@Service
public class TaskDispatcher extends TimerTask {
    /**
     * Logger instance
     */
    private final AppLogger LOGGER = AppLogger.getInstance(TaskDispatcher.class);

    /**
     * TaskDAO instance
     */
    private final TaskDaoImpl taskDao = (TaskDaoImpl) DaoFactory.getDaoObject(TaskDaoImpl.class);

    /**
     * The task that is processing to deploy an instance
     */
    private TaskBean deployProcessingTask = null;
    /**
     * The task that is processing to destroy an instance
     */
    private TaskBean deleteProcessingTask = null;
    /**
     * The task that is pending to destroy an instance
     */
    private TaskBean deletePendingTask = null;
    /**
     * The task that is pending to deploy an instance
     */
    private TaskBean deployPendingTask = null;

    /**
     * @see java.util.TimerTask#run()
     */
    @Override
    public void run() {
        LOGGER.debug("TaskDispatcher enter");
        // Both fetches run before any dispatch, so all four fields hold this run's picks before
        // any processor is built.
        fetchTask(TaskType.SUBSCRIBE);
        fetchTask(TaskType.UNSUBSCRIBE);

        // Processing tasks are submitted before pending ones. A null field, or a status with no
        // matching processor, yields null and nothing is submitted for it.
        TaskProcessor deployProcessingTaskProcessor = dispatchTask(deployProcessingTask);
        if (deployProcessingTaskProcessor != null) {
            excuteInThreadPool(deployProcessingTaskProcessor);
        }

        TaskProcessor deleteProcessingTaskProcessor = dispatchTask(deleteProcessingTask);
        if (deleteProcessingTaskProcessor != null) {
            excuteInThreadPool(deleteProcessingTaskProcessor);
        }

        TaskProcessor deployPendingTaskProcessor = dispatchTask(deployPendingTask);
        if (deployPendingTaskProcessor != null) {
            excuteInThreadPool(deployPendingTaskProcessor);
        }

        TaskProcessor deletePendingTaskProcessor = dispatchTask(deletePendingTask);
        if (deletePendingTaskProcessor != null) {
            excuteInThreadPool(deletePendingTaskProcessor);
        }

        LOGGER.debug("TaskDispatcher exit");
    }

    /**
     * Dispatch task
     * 
     * @param task
     *            dispatch task
     * @return return a processor for task
     */
    private TaskProcessor dispatchTask(TaskBean task) {
        if (task == null) {
            LOGGER.debug("TaskDispatcher.dispatchTask: dispatch task is null");
            return null;
        }

        // Status picks the processor: a PENDING SUBSCRIBE task goes to deployment, a PENDING task
        // of any other type goes to destruction, and any PROCESSING task is supervised regardless
        // of its type.
        if (task.getStatus().equals(TaskStatus.PENDING)) {
            if (task.getTaskType().equals(TaskType.SUBSCRIBE)) {
                LOGGER.debug("TaskDispatcher.dispatchTask: dispatch task({}) to DeployInstanceProcessor", task.getTaskID());
                return new DeployInstanceProcessor(task);
            } else {
                LOGGER.debug("TaskDispatcher.dispatchTask: dispatch task({}) to DestroyInstanceProcessor", task.getTaskID());
                return new DestroyInstanceProcessor(task);
            }
        } else if (task.getStatus().equals(TaskStatus.PROCESSING)) {
            LOGGER.debug("TaskDispatcher.dispatchTask: dispatch task({}) to SuperviseInstanceProcessor", task.getTaskID());
            return new SuperviseInstanceProcessor(task);
        } else {
            // Any status other than PENDING or PROCESSING ends with no processor, so the caller
            // skips that field.
            LOGGER.debug("TaskDispatcher.dispatchTask: dispatch task(" + task.getTaskID()
                + ") " + task.getStatus()+ "is unreachable code");
            return null;
        }
    }

    /**
     * Fetch task from database
     * 
     * @param type
     *            task type
     */
    private void fetchTask(TaskType type) {
        if (type == null) {
            LOGGER.warn("fetchTask failed, TaskType is null");
            return;
        }
        LOGGER.debug("TaskDispatcher.fetchTask: start to fetch a task:{}",type);
        List<TaskBean> tasksOfProcessing = null;
        try {
            // A failed query returns before anything is assigned, leaving the held fields as they
            // were.
            tasksOfProcessing = taskDao.getTaskByTypeAndStatus(type, TaskStatus.PROCESSING);
        } catch (Exception e) {
            LOGGER.error("TaskDispatcher.fetchTask: database exception", e);
            return;
        }

        List<TaskBean> tasksOfPending = null;
        // Pending work is read only while there is room. For example, with a deploy capacity of 3
        // and 3 PROCESSING subscribe tasks, tasksOfPending stays null and no pending task is
        // picked. A capacity of 0 means pending tasks are never read.
        if (tasksOfProcessing.size() < getProcessCapacity(type)) {
            try {
                tasksOfPending = taskDao.getTaskByTypeAndStatus(type, TaskStatus.PENDING);
            } catch (Exception e) {
                LOGGER.error("TaskDispatcher.fetchTask: database exception", e);
                return;
            }
        }

        switch (type) {
            case SUBSCRIBE:
                // Only the first row of each list is kept; an empty list leaves the matching field
                // unchanged.
                if (tasksOfProcessing.size() > 0) {
                    LOGGER.debug("TaskDispatcher.fetchTask: fetch a PROCESSING {}", tasksOfProcessing.get(0).toString());
                    deployProcessingTask = tasksOfProcessing.get(0);
                }
                // The null check covers the case where the pending query was skipped because
                // capacity was reached.
                if ( null != tasksOfPending && !tasksOfPending.isEmpty() ) {
                    LOGGER.debug("TaskDispatcher.fetchTask: fetch a PENDING {}", tasksOfPending.get(0).toString());
                    deployPendingTask = tasksOfPending.get(0);
                }
                break;
            case UNSUBSCRIBE:
                if (tasksOfProcessing.size() > 0) {
                    LOGGER.debug("TaskDispatcher.fetchTask: fetch a PROCESSING {}", tasksOfProcessing.get(0).toString());
                    deleteProcessingTask = tasksOfProcessing.get(0);
                }
                if ( null != tasksOfPending && !tasksOfPending.isEmpty() ) {
                    LOGGER.debug("TaskDispatcher.fetchTask: fetch a PENDING {}", tasksOfPending.get(0).toString());
                    deletePendingTask = tasksOfPending.get(0);
                }
                break;
            default:
                break;
        }

    }

    /**
     * fetch all tasks number
     */
    public int getTaskSize() {
        // Loads every task through the DAO and counts them, regardless of type or status.
        return taskDao.getAll().size();
    }

    /**
     * Add Runnable to the thread pool
     */
    private void excuteInThreadPool(TaskProcessor processor) {
        // Exceptions from submission are logged and swallowed, so the remaining dispatches in run
        // still go ahead.
        try {
            ThreadPoolManger.execute(processor);
            LOGGER.debug("TaskDispatcher ThreadPoolManger execute a task");
        }
        catch (Exception e) {
            LOGGER.error("TaskDispatcher ThreadPoolManger execute a task error",e);
        }
    }
    
    /**
     * Maps a task type to its configured limit on PROCESSING tasks. Types other than SUBSCRIBE and
     * UNSUBSCRIBE get 0, which in fetchTask stops their pending tasks from being read.
     */
    private int getProcessCapacity(TaskType type) {
        int processCapacity = 0;
        switch(type) {
           case SUBSCRIBE : processCapacity = ConfigImpl.getameProcessDeployCapacity();break;
           case UNSUBSCRIBE : processCapacity = ConfigImpl.getAmeProcessDeleteCapacity();break;
           default : break;
        }
        return processCapacity;
    }
}
