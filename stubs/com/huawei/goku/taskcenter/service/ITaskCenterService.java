// Stand-in for the platform's task center (another server that tracks long tasks): its service
// interface, as the engine calls it.
package com.huawei.goku.taskcenter.service;

import com.huawei.goku.taskcenter.common.TaskCenterStatusPolicy;
import com.huawei.goku.taskcenter.model.TaskCenterTaskInfo;
import com.huawei.goku.taskcenter.model.request.TCApplySubTaskRequest;
import com.huawei.goku.taskcenter.model.request.TCApplyTaskRequest;
import com.huawei.goku.taskcenter.model.request.TCQueryTaskDetailInfoRequest;
import com.huawei.goku.taskcenter.model.request.TCQueryTaskInfoRequest;
import com.huawei.goku.taskcenter.model.request.TCRegisterBookerRequest;
import com.huawei.goku.taskcenter.model.request.TCRegisterTaskRequest;
import com.huawei.goku.taskcenter.model.response.TCQueryTaskDetailInfoResponse;

/**
 * The task center: tasks and sub tasks are applied for, registered, updated and queried; bookers
 * are called back when tasks of their event type end. Failures are TaskOperationExceptions.
 */
public interface ITaskCenterService
{
    long applyTask(TCApplyTaskRequest request);

    long applySubTask(TCApplySubTaskRequest request);

    void registerTask(TCRegisterTaskRequest request);

    void registerBooker(TCRegisterBookerRequest request);

    /**
     * No more sub tasks will be applied for under the task; it ends by the policy (all sub tasks
     * ended when the policy is null).
     */
    void subTaskApplyOver(long parentTaskId, TaskCenterStatusPolicy policy);

    void updateTask(TaskCenterTaskInfo taskInfo);

    TaskCenterTaskInfo queryTaskInfo(TCQueryTaskInfoRequest request);

    TCQueryTaskDetailInfoResponse queryTaskDetailInfo(TCQueryTaskDetailInfoRequest request);
}
