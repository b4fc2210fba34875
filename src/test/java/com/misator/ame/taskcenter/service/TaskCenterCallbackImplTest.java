/*
 * Checks how TaskCenterCallbackImpl.callbackQueryFunc turns an application's stored status, create
 * percentage and error code into a task-center status for each kind of application event. stacks
 * fills the test database once with six applications, one per status, and each gets its percentage
 * and code through StackDaoImpl. query builds a task request whose appData names the stack and the
 * user. The answer depends on the event as well as the status: the same stopped application counts
 * as done for a stop and still running for a start. An application absent from the database counts
 * as done only for a deletion.
 */
package com.misator.ame.taskcenter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.goku.taskcenter.common.InnerModule;
import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;
import com.huawei.goku.taskcenter.model.request.TCRegisterTaskRequest;
import com.huawei.goku.taskcenter.model.response.TCCallbackQueryFuncResponse;
import com.misator.ame.TestDatabase;
import com.misator.ame.TestStacks;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.types.AmeEventType;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * The task center asks the engine how the tasks of application jobs are going; the answers come
 * from the applications' stored status.
 */
public class TaskCenterCallbackImplTest
{
    /**
     * Created directly and used on the stacks that the database holds after stacks has run.
     */
    private final TaskCenterCallbackImpl callback = new TaskCenterCallbackImpl();

    @BeforeClass
    public static void stacks() throws Exception
    {
        TestDatabase.create();
        // The percentage is stored as "done/total"; 40/100 is reported below as 40 percent.
        stack("creating", StackStatus.CREATE_IN_PROGRESS, "40/100", 0);
        // The stored error code is what a failed create reports, as the text "5102737".
        stack("create-failed", StackStatus.CREATE_FAILED, "99/100", 5102737);
        stack("deleting", StackStatus.DELETE_IN_PROGRESS, "100/100", 0);
        stack("running", StackStatus.RUNNING, "100/100", 0);
        stack("stopped", StackStatus.STOPED, "100/100", 0);
        // start-failed carries 5602005 so that START_APP can count it as done.
        stack("start-failed", StackStatus.START_FAILED, "100/100", 5602005);
    }

    @Test
    public void theProgressOfAnApplicationJobFollowsItsStatus()
    {
        TCCallbackQueryFuncResponse creating = query(AmeEventType.CREATE_APP, "creating");
        assertEquals(TaskCenterTaskStatus.RUNNING, creating.getStatus());
        // A create in progress maps to RUNNING, with 40 taken from "40/100".
        assertEquals(40, creating.getCompletePercent());

        TCCallbackQueryFuncResponse failed = query(AmeEventType.CREATE_APP, "create-failed");
        assertEquals(TaskCenterTaskStatus.FAILED, failed.getStatus());
        // A failed create reports FAILED, and the fail info carries the stored code.
        assertEquals("5102737", failed.getFailInfo().getErrorCode());

        assertEquals(TaskCenterTaskStatus.SUCCESS, query(AmeEventType.CREATE_APP, "running").getStatus());
        assertEquals(TaskCenterTaskStatus.SUCCESS, query(AmeEventType.STOP_ONE_APP, "stopped").getStatus());
        // A start whose application is still stopped has not finished, so it stays RUNNING.
        assertEquals(TaskCenterTaskStatus.RUNNING, query(AmeEventType.START_ONE_APP, "stopped").getStatus());
        // A repair follows the same rule as a create while the application is in progress.
        assertEquals(TaskCenterTaskStatus.RUNNING, query(AmeEventType.REPAIR_APP, "creating").getStatus());
        // A deletion ends when the application is gone.
        assertEquals(TaskCenterTaskStatus.RUNNING, query(AmeEventType.DELETE_APP, "deleting").getStatus());
        // No stack "deleted" was stored: for DELETE_APP that absence is success, while for
        // CREATE_APP it is failure.
        assertEquals(TaskCenterTaskStatus.SUCCESS, query(AmeEventType.DELETE_APP, "deleted").getStatus());
        assertEquals(TaskCenterTaskStatus.FAILED, query(AmeEventType.CREATE_APP, "deleted").getStatus());
    }

    @Test
    public void startAndStopOfAllApplicationsCountAVmGoneAsDone()
    {
        // 5602005: the VM no longer exists in the resource manager.
        assertEquals(TaskCenterTaskStatus.SUCCESS, query(AmeEventType.START_APP, "start-failed").getStatus());
        // When all applications are stopped, a stopped one is done, while a running one gets a
        // null status rather than RUNNING.
        assertEquals(TaskCenterTaskStatus.SUCCESS, query(AmeEventType.STOP_APP, "stopped").getStatus());
        assertNull(query(AmeEventType.STOP_APP, "running").getStatus());

        TCRegisterTaskRequest unknown = new TCRegisterTaskRequest(InnerModule.AME, 1, "NO_SUCH_EVENT", "AME.APP", "x");
        // An event name that is not one of AmeEventType gets no response object at all.
        assertNull(callback.callbackQueryFunc(unknown));
    }

    private TCCallbackQueryFuncResponse query(AmeEventType event, String stackId)
    {
        // The request carries the event's value and the stack ID, and appData adds stackId and
        // userId.
        TCRegisterTaskRequest request = new TCRegisterTaskRequest(InnerModule.AME, 1, event.getValue(), "AME.APP", stackId);
        Map<String, Object> appData = new HashMap<String, Object>();
        appData.put("stackId", stackId);
        appData.put("userId", "1");
        request.setAppData(appData);
        return callback.callbackQueryFunc(request);
    }

    private static void stack(String id, StackStatus status, String percent, int errorCode) throws Exception
    {
        // The application is stored with the same ID and name; update then writes the percentage
        // and error code onto the stored application that has that ID.
        TestStacks.store(id, id, "org1", "1", status);
        StackInfo progress = new StackInfo(null, null, id, null);
        progress.setStackCreatePercent(percent);
        progress.setStackStatusErrorCode(errorCode);
        DaoFactory.getDaoObject(StackDaoImpl.class).update(progress, null, null, false);
    }
}
