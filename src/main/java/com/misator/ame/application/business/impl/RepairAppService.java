/*
 * Handles a request to repair an application stack whose creation or previous repair failed. It
 * validates the request, loads the stack and checks its status, then saves a repair task. Next it
 * moves the stack to PENDING and registers a REPAIR_APP event, whose returned ID goes back in the
 * response. Validation, lookup and status problems come back as a result code on the response.
 * Database failures are instead thrown as an AMEException carrying code 5100007.
 */
package com.misator.ame.application.business.impl;

import com.misator.ame.application.business.constants.TaskStatus;
import com.misator.ame.application.business.impl.task.AppRegisterImpl;
import com.misator.ame.application.repository.db.model.TaskBean;
import com.misator.ame.common.business.impl.SSPResponseMsgFactoryImpl;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.common.util.DBCommonUtil;
import com.misator.ame.deployment.itfc.common.TaskType;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.request.RepairApplicationRequest;
import com.misator.ame.deployment.itfc.stack.model.response.RepairApplicationResponse;
import com.misator.ame.deployment.itfc.stack.model.types.AmeEventType;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import java.util.ArrayList;
import java.util.List;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;

public class RepairAppService extends AppCommonService {
    AppLogger LOGGER = AppLogger.getInstance(RepairAppService.class);

    /**
     * repairServiceInstance
     * 
     * @param request
     *            request
     * @return RepairApplicationResponse
     * @throws AMEException
     *             failure
     */
    public RepairApplicationResponse repairServiceInstance(RepairApplicationRequest request) {
        LOGGER.debug("Enter repairServiceInstance.");
        RepairApplicationResponse response = new RepairApplicationResponse();
        // A null or failing request stops here with result 5100001 before any database access.
        if ((request == null) || !request.check()) {
            LOGGER.error("repairServiceInstance error, request is null or invalid. {}", request);
            response.setResult(5100001);
            return response;
        }

        LOGGER.info("repairServiceInstance, {}", request);
        String appId = request.getAppId();
        StackInfo appInfo = instanceDao.selectByStackID(appId);
        if (null == appInfo) {
            LOGGER.error("repairServiceInstance eror, app({}) is not exist.", appId);
            response.setResult(5102001);
            return response;
        }
        // Only CREATE_FAILED or REPAIR_FAILED stacks may be repaired; any other status returns
        // 5102204 without writing anything.
        if (!StackStatus.CREATE_FAILED.equals(appInfo.getStackStatus())
            && !StackStatus.REPAIR_FAILED.equals(appInfo.getStackStatus())) {
            LOGGER.error("repairStackImpl error, stack is not CREATE_FAILED, can not repair. {}", appInfo);
            response.setResult(5102204);
            return response;
        }

        // The requesting user is set on the loaded stack before the stack is used to build the
        // task below.
        appInfo.setUserID(request.getUserID());
        

        // 保存修复任务信息
        TaskBean task = new TaskBean(TaskType.SUBSCRIBE, TaskStatus.PENDING).getRepairAppTaskInfo(appInfo);
        // The task ID is taken from the database sequence and must be set on the task before it is
        // saved.
        Long taskID = DBCommonUtil.getIDBIndex("task_id_sequence");
        task.setTaskID(taskID);
        int resCode = -1;
        try {
            resCode = taskDao.save(task);
        } catch (DBOperatorException e) {
            LOGGER.error("Insert task failed, taskId = " + task.getTaskID() + "exception is :{}", e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                String.valueOf(5100007),
                "DB exception"));
        }
        // A save that returns -1 is treated as a failed insert and raised the same way as a
        // DBOperatorException.
        if (-1 == resCode) {
            LOGGER.error("Insert task failed, DBConstant.INVALID_DB_EFFECTS == resCode");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                String.valueOf(5100007),
                "DB exception"));
        }
        // The status change only applies where the stack is still CREATE_FAILED or REPAIR_FAILED
        // (operator "in"), so the stack moves to PENDING only from the states checked above.
        List<StackStatus> whereStatus = new ArrayList<StackStatus>();
        whereStatus.add(StackStatus.CREATE_FAILED);
        whereStatus.add(StackStatus.REPAIR_FAILED);
        try {
            instanceDao.updateStatus(appId, StackStatus.PENDING, TaskType.SUBSCRIBE, whereStatus, "in");
        } catch (DBOperatorException e) {
            LOGGER.error("repairServiceInstance, update stack error. stackId:{}", appId);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                String.valueOf(5100007),
                "DB exception"));
        }
        
        // The response's taskId is the value returned by registAppTask, not the taskID saved
        // above.
        Long taskId = AppRegisterImpl.getInstance().registAppTask(request.getUserID(),
            appId, appInfo.getStackName(), AmeEventType.REPAIR_APP);

        response.setResult(0);
        response.setAppId(appId);
        response.setTaskId(taskId);
        LOGGER.info("repairServiceInstance({}) successful. appInfo:{}", appId, appInfo);
        return response;
    }

}
