/*
 * Renames or re-describes an application and changes its picture. updateServiceInstance loads the
 * stored stack and lets setDefaultInfo validate the supplied fields and fill any null ones from
 * the stored record. It can then write a before/after entry to the application-level log and calls
 * modifyServiceInstance, which sends an UpdateStackRequest through the inherited processor. If a
 * log entry was created, it is then marked successful or updated with the error that the update
 * raised. Failures at every step surface as an AMEException carrying a response code.
 */
package com.misator.ame.application.business.impl;

import com.misator.ame.application.business.impl.applog.RecordAppLevelLog;
import com.misator.ame.application.business.model.AppModifyInfo;
import com.misator.ame.application.business.model.ModifyServiceInstanceRequest;
import com.misator.ame.application.business.model.ModifyServiceInstanceResponse;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.business.impl.SSPResponseMsgFactoryImpl;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.request.UpdateServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.request.UpdateStackRequest;
import com.misator.ame.deployment.itfc.stack.model.response.UpdateServiceInstanceResponse;
import com.misator.ame.deployment.itfc.stack.model.response.UpdateStackResponse;
import com.misator.ame.deployment.itfc.stack.model.types.OpStatus;

import java.util.Map;

import org.springframework.util.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * update app class, extend AppCommonService
 */
public class UpdateAppService extends AppCommonService {
    /** AppLogger object */
    private final AppLogger LOGGER = AppLogger.getInstance(UpdateAppService.class);

    /** instanceDao object*/
    private StackDaoImpl instanceDao = (StackDaoImpl) DaoFactory.getDaoObject(StackDaoImpl.class);

    /** the max length of app desc */
    private final int APP_DESC_MAX = 1024;

    /**
     * update ServiceInstance
     * @param request updateServiceInstanceRequest
     * @return UpdateServiceInstanceResponse
     */
    public UpdateServiceInstanceResponse updateServiceInstance(UpdateServiceInstanceRequest request) {
        LOGGER.debug("updateServiceInstance: request={}", request);
        // A null request is rejected up front because every later step reads from it.
        if (request == null) {
            LOGGER.error("updateServiceInstance error, request is invalid");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4822027",
                    "selectByStackID Exception"));
        }
        UpdateServiceInstanceRequest instanceRequest = null;

        instanceRequest = request;

        LOGGER.info("InstanceManager.modify: {}", instanceRequest);

        StackInfo serviceInstance = null;
        try {
            // Any exception from the lookup is reported as 4822027; a missing record is rejected
            // separately below as 4820015.
            serviceInstance = instanceDao.selectByStackID(request.getInstanceID());
        } catch (Exception e) {
            LOGGER.error("selectByStackID : Exception is :{}", e);
            // 构造返回错误
            throw new AMEException(SSPResponseMsgFactoryImpl
                    .getResponseMessage("4822027", "selectByStackID Exception"));
        }

        if (null == serviceInstance) {
            LOGGER.error("selectByStackID : stack is not exist, stackId is :{}", request.getInstanceID());
            // 构造返回错误
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820015",
                    "instance is not exist."));
        }
        // 对输入进行校验，如果为null 则使用原有的信息；否则校验输入
        setDefaultInfo(request, serviceInstance);

        AppModifyInfo modifyDetailBefore = null;
        // The before-snapshot uses an empty string when the stored description is null or empty,
        // so the old state is logged as an empty description rather than null.
        if (StringUtils.isEmpty(serviceInstance.getDescription())) {
            modifyDetailBefore = new AppModifyInfo(serviceInstance.getStackName(),
                    null,
                    "",
                    null);
        } else {
            modifyDetailBefore = new AppModifyInfo(serviceInstance.getStackName(),
                    null,
                    serviceInstance.getDescription(),
                    null);
        }
        LOGGER.info("modifyDetailBefore={}", modifyDetailBefore);
        // Built after setDefaultInfo, so the after-snapshot holds the merged values: a field left
        // null in the request shows the stored value, not null.
        AppModifyInfo modifyDetaiAfter = new AppModifyInfo(request.getInstanceName(),
                null,
                request.getInstanceDescription(),
                null);
        LOGGER.info("modifyDetaiAfter={}", modifyDetaiAfter);
        // 为后边更新日志状态做准备
        // 记录应用日志并获得对应应用操作流水号
        Long appLogIndex = -1L;
        // -1 marks that no log entry was created. It stays -1 when the request turns logging off,
        // and that skips both later log updates.
        if (request.isRecordAppLog()) {
            appLogIndex = RecordAppLevelLog.recordModifyAppLog(instanceRequest.getInstanceID(),
                    instanceRequest.getUserID(), modifyDetailBefore, modifyDetaiAfter);
        }
        // The stack ID comes from the stored record; name and description come from the request as
        // completed by setDefaultInfo.
        ModifyServiceInstanceRequest modifyInstancerequest = new ModifyServiceInstanceRequest(
                serviceInstance.getStackID(),
                request.getInstanceName(),
                request.getInstanceDescription(),
                instanceRequest.getUserID(),
                instanceRequest.getUserType());
        // The picture is copied separately because the constructor does not take it.
        modifyInstancerequest.setPicture(request.getPicture());
        try {
            // 修改应用的同步部分
            modifyServiceInstance(modifyInstancerequest);
        } catch (AMEException e) {
            LOGGER.error("InstanceManager.modify: " + e.getMessage());
            // 记录失败详细执行信息
            if (appLogIndex != null && appLogIndex.longValue() != -1L &&
                    request.isRecordAppLog()) {
                Map<String, String> errorMsg = null;
                try {
                    // The response code is parsed as an integer to look up its error message. If
                    // the code is not numeric, or the log update itself throws, the catch below
                    // writes the generic 5100003 message instead, so the entry is still updated
                    // with an error.
                    errorMsg = ErrorMsgHelper.getErrorMsg(Integer.valueOf(e.getResponseCode()));
                    // 更新修改应用的日志
                    RecordAppLevelLog.updateExceptionAppLog(appLogIndex, errorMsg);
                } catch (Exception e1) {
                    LOGGER.error("updateServiceInstance error, String transfer Integer error!");
                    Map<String, String> errorMsg1 = ErrorMsgHelper.getErrorMsg(5100003);
                    // 更新修改应用的日志
                    RecordAppLevelLog.updateExceptionAppLog(appLogIndex, errorMsg1);
                }

            }
            // The failure is rethrown with the same response code and message whether or not a log
            // entry was updated.
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(e.getResponseCode(), e.getMessage()));
        }
        // 记录成功详细执行信息
        if (appLogIndex != null && appLogIndex.longValue() != -1L &&
                request.isRecordAppLog()) {
            // Marks the entry SUCCESS only when one was created; with logging off nothing is
            // written.
            RecordAppLevelLog.updateModifyAppLog(appLogIndex, OpStatus.SUCCESS);
        }
        LOGGER.debug("InstanceManager.modify End!");
        // The response carries the stack ID of the stored record, not anything returned by the
        // update call.
        return new UpdateServiceInstanceResponse(serviceInstance.getStackID());
    }

    /**
     * if parameters of the request is null, use the original information
     * @param request request object
     * @param serviceInstance serviceInstance object
     */
    private void setDefaultInfo(UpdateServiceInstanceRequest request, StackInfo serviceInstance) {
        //重新设置参数
        if (request.getInstanceName() != null && !StringHelper.isNameValid(request.getInstanceName())) {
            // Validation runs only on fields the caller supplied. A null name or description skips
            // its check and is filled from the stored record below, and that stored value is not
            // validated again.
            LOGGER.error("[ST]checkCreateAppParams app name invalid");
            throw new AMEException(SSPResponseMsgFactoryImpl
                    .getResponseMessage(String.valueOf(5100002),
                            "param is invalid"));
        }
        // Descriptions longer than APP_DESC_MAX (1024) characters are rejected with 5100002; a
        // description of exactly 1024 characters is accepted.
        if (request.getInstanceDescription() != null && request.getInstanceDescription().length() > APP_DESC_MAX) {
            LOGGER.error("[ST]checkCreateAppParams app desc invalid");
            throw new AMEException(SSPResponseMsgFactoryImpl
                    .getResponseMessage(String.valueOf(5100002),
                            "param is invalid"));
        }
        // InstanceName
        if (request.getInstanceName() == null) {
            // The request is changed in place, so after this method the caller's request object
            // holds the merged values.
            request.setInstanceName(serviceInstance.getStackName());
        }
        // InstanceDescription
        if (request.getInstanceDescription() == null) {
            request.setInstanceDescription(serviceInstance.getDescription());
        }
        if (request.getPicture() == null) {
            request.setPicture(serviceInstance.getResourcePic());
        }
        // Unlike name and description, the picture must end up non-empty. An empty supplied value
        // is rejected with 5100002, and so is a null one whose stored fallback is empty.
        if (StringUtils.isEmpty(request.getPicture())) {
            LOGGER.info("AMEImpl.modifyServiceInstance:  picture is empty.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(String
                    .valueOf(5100002), "instanceRequest is null"));
        }
    }

    /**
     * modify ServiceInstance
     * @param instanceRequest instanceRequest
     * @return ModifyServiceInstanceResponse
     */
    private ModifyServiceInstanceResponse modifyServiceInstance(ModifyServiceInstanceRequest instanceRequest) {
        // Guards the conversion below, which needs a non-null request.
        if (instanceRequest == null) {
            LOGGER.info("AMEImpl.modifyServiceInstance: instanceRequest is null.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820014",
                    "instanceRequest is null"));
        }
        // toUpdateStackRequest builds the stack-level request; the picture is set on it explicitly
        // after the logging step.
        UpdateStackRequest updateStackRequest = instanceRequest.toUpdateStackRequest();
        LOGGER.info("AMEImpl.modifyServiceInstance: "
                        + "AME's UpdateStackRequest, userID = {}, userType = {}, instanceNum ={}, instanceName = {}, instanceDescription = {}.",
                new Object[]{updateStackRequest.getUserID(), updateStackRequest.getUserRole(),
                updateStackRequest.getStackID(), updateStackRequest.getStackName(),
                updateStackRequest.getStackDescription()});
        updateStackRequest.setPicture(instanceRequest.getPicture());

        UpdateStackResponse updateStackResponse = null;

        try {
            LOGGER.debug("AMEImpl.modifyServiceInstance: start");
            // Any exception from the processor is reported as 4820005, and so is a null response
            // below.
            updateStackResponse = processor.updateStack(updateStackRequest);
            LOGGER.debug("AMEImpl.modifyServiceInstance: end");
        } catch (Exception e) {
            LOGGER.error("AMEImpl.modifyServiceInstance: exception occurs when invoking AME.", e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820005",
                    "exception occurs when invoking AME"));
        }

        LOGGER.info("AMEImpl.modifyServiceInstance: updateStackResponse is {} ", updateStackResponse);

        if (updateStackResponse == null) {
            LOGGER.error("AMEImpl.modifyServiceInstance: AME no response.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820005", "AME no response"));
        } else {
            // Any non-zero result is reported as 4820014. Unlike the stop path, result values are
            // not mapped to specific codes, and no application-log update happens here.
            if (updateStackResponse.getResult() != 0) {
                LOGGER.error("AMEImpl.modifyServiceInstance: AME return result = " + updateStackResponse.getResult());
                throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820014", "Error in AME"));
            }
        }

        ModifyServiceInstanceResponse returnRes = new ModifyServiceInstanceResponse();
        // The returned instance number is the stack ID sent in the update; updateServiceInstance
        // does not read this return value.
        returnRes.setInstanceNum(updateStackRequest.getStackID());
        return returnRes;

    }
}
