package com.misator.ame.deployment.itfc.taskcenter.service;

import com.huawei.goku.taskcenter.model.TaskCenterTaskInfo;
import com.huawei.goku.taskcenter.model.request.TCRegisterTaskRequest;
import com.huawei.goku.taskcenter.model.response.TCCallbackBookerFuncResponse;
import com.huawei.goku.taskcenter.model.response.TCCallbackQueryFuncResponse;

/**
 * Callbacks the task center makes into the engine: the progress query of a registered task and
 * the booker that runs a task.
 */
public interface ITaskCenterCallbackAME {
    TCCallbackQueryFuncResponse callbackQueryFunc(TCRegisterTaskRequest registerTaskRequest);

    TCCallbackBookerFuncResponse callbackBookerFunc(TaskCenterTaskInfo taskInfo);
}
