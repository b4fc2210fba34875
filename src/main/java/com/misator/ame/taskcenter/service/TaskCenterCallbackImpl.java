/*
 * Routes task center callbacks to the application, software or VLB callback handler chosen by the
 * event type string in the request or task info. Both entry points validate the same way: a null
 * input, a null event type string, or a string that AmeEventType.getAmeEventTypeEnum cannot map
 * makes the method log an error and return null. Event types with no case in a switch also return
 * null. The three handler objects belong to each instance and are the only state shared between
 * the two methods.
 */
package com.misator.ame.taskcenter.service;

import com.misator.ame.application.business.impl.task.AppTaskCallbackImpl;
import com.misator.ame.deployment.itfc.stack.model.types.AmeEventType;
import com.misator.ame.deployment.itfc.taskcenter.service.ITaskCenterCallbackAME;
import com.misator.ame.software.business.impl.SoftwareCallbackImpl;
import com.misator.ame.vlb.business.impl.VlbCallbackImpl;
import com.huawei.goku.taskcenter.model.TaskCenterTaskInfo;
import com.huawei.goku.taskcenter.model.request.TCRegisterTaskRequest;
import com.huawei.goku.taskcenter.model.response.TCCallbackBookerFuncResponse;
import com.huawei.goku.taskcenter.model.response.TCCallbackQueryFuncResponse;

import org.wcc.framework.log.AppLogger;

public class TaskCenterCallbackImpl implements ITaskCenterCallbackAME {
    private final AppLogger LOGGER = AppLogger.getInstance(TaskCenterCallbackImpl.class);

    /**
     * Serves every application stack event, on both the query path and the booker path.
     */
    private AppTaskCallbackImpl appCallbackImpl = new AppTaskCallbackImpl();

    /**
     * Serves both SOFTWARE_INSTALL and SCRIPT_INSTALL queries; it has no booker route below.
     */
    private SoftwareCallbackImpl softwareCallbackService = new SoftwareCallbackImpl();

    private VlbCallbackImpl vlbCallbackService = new VlbCallbackImpl();

    /**
     * Answers the task center's query callback for a registered task by returning whatever the
     * chosen handler returns.
     */
    @Override
    public TCCallbackQueryFuncResponse callbackQueryFunc(final TCRegisterTaskRequest registerTaskRequest) {
        LOGGER.debug("Enter callbackQueryFunc, registerTaskRequest is :{}", registerTaskRequest);

        if (null == registerTaskRequest) {
            LOGGER.error("registerTaskRequest is null");
            return null;
        }

        String eventType = registerTaskRequest.getEventTypeString();
        if (null == eventType) {
            LOGGER.error("eventType is null");
            return null;
        }

        AmeEventType ameEventType = AmeEventType.getAmeEventTypeEnum(eventType);
        if (null == ameEventType) {
            LOGGER.error("getAmeEventTypeEnum is null, eventTypeString is : {}", eventType);
            return null;
        }

        // SCRIPT_INSTALL reuses the software install query, and the five single-stack events share
        // stackQueryFunc, which gets the enum to tell them apart.
        switch (ameEventType) {
            case START_APP:
                return appCallbackImpl.startStackQueryFunc(registerTaskRequest);
            case STOP_APP:
                return appCallbackImpl.stopStackQueryFunc(registerTaskRequest);
            case SOFTWARE_INSTALL:
                return softwareCallbackService.softwareInstallQueryFunc(registerTaskRequest);
            case SCRIPT_INSTALL:
                return softwareCallbackService.softwareInstallQueryFunc(registerTaskRequest);
            case APP_BINDVLB:
                return vlbCallbackService.bindVlbQueryFunc(registerTaskRequest);
            case APP_UNBINDVLB:
                return vlbCallbackService.unbindVlbQueryFunc(registerTaskRequest);
            case CREATE_APP:
            case REPAIR_APP:
            case DELETE_APP:
            case STOP_ONE_APP:
            case START_ONE_APP:
                return appCallbackImpl.stackQueryFunc(registerTaskRequest, ameEventType);
        }
        // Reached for a mapped event type that has no case above, such as STOP_ALL_APP.
        return null;
    }

    /**
     * Answers the booker callback for a task; unlike the query path it handles STOP_ALL_APP but no
     * install events and no single-stack events.
     */
    @Override
    public TCCallbackBookerFuncResponse callbackBookerFunc(final TaskCenterTaskInfo taskInfo) {
        LOGGER.debug("Enter callbackBookerFunc. taskInfo is {}", taskInfo);

        if (null == taskInfo) {
            LOGGER.error("taskInfo is null");
            return null;
        }

        String eventType = taskInfo.getEventTypeString();
        if (null == eventType) {
            LOGGER.error("eventType is null. taskInfo is {}", taskInfo);
            return null;
        }

        AmeEventType ameEventType = AmeEventType.getAmeEventTypeEnum(eventType);
        if (null == ameEventType) {
            LOGGER.error("getAmeEventTypeEnum is null, eventTypeString is : {}", eventType);
            return null;
        }

        // START_APP and STOP_APP use the all-stack booker functions and STOP_ALL_APP uses the
        // parent booker; CREATE_APP, SOFTWARE_INSTALL and other unlisted events reach the null
        // return.
        switch (ameEventType) {
            case START_APP:
                return appCallbackImpl.startAllStackBookerFunc(taskInfo);
            case STOP_APP:
                return appCallbackImpl.stopAllStackBookerFunc(taskInfo);
            case APP_BINDVLB:
                return vlbCallbackService.bindVlbBookerFunc(taskInfo);
            case APP_UNBINDVLB:
                return vlbCallbackService.unbindVlbBookerFunc(taskInfo);
            case STOP_ALL_APP:
                return appCallbackImpl.stopAllStackParentBookerFunc(taskInfo);
        }
        return null;
    }

}
