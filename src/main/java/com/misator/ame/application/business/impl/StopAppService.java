/*
 * Stops a deployed application in two phases. stopServiceInstance checks that the stack record
 * exists, writes a stop entry to the application-level log and then calls stopServiceInstanceCore.
 * The core method sends a StopStackRequest through the inherited processor; on any failure it
 * marks the log entry STOP_FAILED and maps the failure to an AMEException with a response code.
 * Only when the synchronous stop succeeds does the outer method register an asynchronous
 * STOP_ONE_APP task and return its ID with result code "0". Neither method returns an error
 * response, so callers must handle AMEException.
 */
package com.misator.ame.application.business.impl;

import com.misator.ame.application.business.impl.applog.RecordAppLevelLog;
import com.misator.ame.application.business.impl.task.AppRegisterImpl;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.business.impl.ConfigImpl;
import com.misator.ame.common.business.impl.SSPResponseMsgFactoryImpl;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.request.StopServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.request.StopStackRequest;
import com.misator.ame.deployment.itfc.stack.model.response.StopServiceInstanceResponse;
import com.misator.ame.deployment.itfc.stack.model.response.StopStackResponse;
import com.misator.ame.deployment.itfc.stack.model.types.AmeEventType;
import com.misator.ame.deployment.itfc.stack.model.types.AppOpType;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * stop app class, extend AppCommonService
 */
public class StopAppService extends AppCommonService {
    /** AppLogger object */
    private final AppLogger LOGGER = AppLogger.getInstance(StopAppService.class);

    /** instanceDao object*/
    private StackDaoImpl instanceDao = (StackDaoImpl) DaoFactory.getDaoObject(StackDaoImpl.class);

    /**
     * stop ServiceInstance
     * @param request stopServiceInstanceRequest
     * @return StopServiceInstanceResponse
     */
    public StopServiceInstanceResponse stopServiceInstance(StopServiceInstanceRequest request) {
        StopServiceInstanceRequest instanceRequest = request;
        StackInfo serviceInstance = null;
        try {
            // Looks up the stack by the request's instance number; any exception from the lookup
            // is logged and reported as response code 4840002.
            serviceInstance = instanceDao.selectByStackID(instanceRequest.getInstanceNum());
        } catch (Exception e) {
            LOGGER.error("InstanceManager.stop: instanceDao.getInstanceByNum failed. ", e);
            throw new AMEException(SSPResponseMsgFactoryImpl
                    .getResponseMessage("4840002",
                            "instanceDao.getInstanceByNum failed."));
        }
        // A missing record is rejected before anything is logged, so no application-log entry is
        // written for an unknown instance.
        if (serviceInstance == null) {
            LOGGER.error("InstanceManager.stop: Instance is not exist, instanceNum = {}.",
                    instanceRequest.getInstanceNum());
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820015",
                    "Instance is not exist."));
        }

        LOGGER.info("InstanceManager.stop: " + instanceRequest.toString());

        // 记录应用日志
        RecordAppLevelLog.recordStopOrStartLog(instanceRequest.getInstanceNum(), instanceRequest.getUserID(),
                AppOpType.STOP_APP);

        // The log entry is written before this call because stopServiceInstanceCore updates that
        // same entry to STOP_FAILED on each of its failure paths. The caught AMEException is
        // rebuilt with the same response code and message rather than rethrown as is.
        try {
            // 停止应用的同步部分
            stopServiceInstanceCore(instanceRequest);
        } catch (AMEException e) {
            LOGGER.error("InstanceManager.stop: ", e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(e.getResponseCode(), e.getMessage()));
        }

        // Reached only after the synchronous stop succeeded. The task is registered under the
        // requesting user with the stack name from the stored record, and its ID is what callers
        // get back to follow the asynchronous part of the stop.
        Long taskId = AppRegisterImpl.getInstance().registAppTask(request.getUserID(),
                instanceRequest.getInstanceNum(), serviceInstance.getStackName(), AmeEventType.STOP_ONE_APP);
        StopServiceInstanceResponse stopInstanceResponse = new StopServiceInstanceResponse();
        // Result code "0" marks success; failures never reach here because every error path above
        // throws.
        stopInstanceResponse.setResCode("0");
        stopInstanceResponse.setTaskId(taskId);

        return stopInstanceResponse;

    }

    /**
     * stop ServiceInstance core
     * @param instanceRequest stopServiceInstanceRequest
     * @return true on success, otherwise an AMEException is thrown
     */
    public boolean stopServiceInstanceCore(StopServiceInstanceRequest instanceRequest) {
        // Checked here as well because this method is public and can be called without going
        // through stopServiceInstance.
        if (instanceRequest == null) {
            LOGGER.info("AMEImpl.stopServiceInstance: instanceRequest is null.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820009",
                    "instanceRequest is null"));
        }
        LOGGER.info("AMEImpl.stopServiceInstance: " + instanceRequest.toString());
        // Maps the service-level request to the stack-level one: user ID, user type and instance
        // number become user ID, user role and stack ID.
        StopStackRequest stopStackRequest = new StopStackRequest(instanceRequest.getUserID(),
                instanceRequest.getUserType(), instanceRequest.getInstanceNum());
        LOGGER.info("AMEImpl.stopServiceInstance: AME's StopStackRequest, userID = {}, userType = {}, instanceNum ={}.",
                new Object[]{stopStackRequest.getUserID(), stopStackRequest.getUserRole(),
                stopStackRequest.getStackID()});

        StopStackResponse stopStackResponse = null;

        try {
            // processor is inherited from AppCommonService. Any exception from this call marks the
            // log STOP_FAILED with the generic 5100003 message and is reported as 4820005.
            stopStackResponse = processor.stopStack(stopStackRequest);
        } catch (Exception e) {
            LOGGER.error("AMEImpl.stopServiceInstance: exception occurs when invoking AME.", e);
            // 更新应用级日志 for失败状态
            RecordAppLevelLog.updateStartOrStopAppLog(instanceRequest.getInstanceNum(), StackStatus.STOP_FAILED,
                    DateTimeHelper.getCurrentUTCTime(), ErrorMsgHelper.getErrorMsg(5100003));
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820005",
                    "exception occurs when invoking AME"));
        }
        LOGGER.info("AMEImpl.stopServiceInstance: stopStackResponse is {} ", stopStackResponse);
        // A null response is handled like a failed call: the same log update and the same 4820005
        // code, differing only in the message.
        if (stopStackResponse == null) {
            LOGGER.error("AMEImpl.stopServiceInstance: AME no response.");
            // 更新应用级日志 for失败状态
            RecordAppLevelLog.updateStartOrStopAppLog(instanceRequest.getInstanceNum(),
                    StackStatus.STOP_FAILED,
                    DateTimeHelper.getCurrentUTCTime(),
                    ErrorMsgHelper.getErrorMsg(5100003));
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820005", "AME no response"));
        } else {
            // Zero is the only success result. For any other result the log gets STOP_FAILED with
            // the error message from the stack response before the result is mapped to a code.
            if (stopStackResponse.getResult() != 0) {
                RecordAppLevelLog.updateStartOrStopAppLog(instanceRequest.getInstanceNum(),
                        StackStatus.STOP_FAILED,
                        DateTimeHelper.getCurrentUTCTime(),
                        stopStackResponse.getErrMsg());
                // Each check turns the numeric result into a string and compares it
                // case-insensitively with a configured value, and the first match wins. For
                // example, a result of 7 becomes "7"; if the first check does not match and
                // getStackStatusCannotStop() returns "7", the call ends with 4820019.
                if (ConfigImpl.getStackStopNumExceedSystemDefine().equalsIgnoreCase(String.valueOf(stopStackResponse.getResult()))) {
                    LOGGER.error("AMEImpl.stopServiceInstance: application stop number exceed system define, AME return result = {}"
                            , stopStackResponse.getResult());
                    throw new AMEException(SSPResponseMsgFactoryImpl.
                            getResponseMessage("4820017",
                                    "application stop number exceed system define"));
                }
                if (ConfigImpl.getStackStatusCannotStop().equalsIgnoreCase(String.valueOf(stopStackResponse.getResult()))) {
                    LOGGER.error("AMEImpl.stopServiceInstance: application status cannot stop, AME return result = {}"
                            , stopStackResponse.getResult());
                    throw new AMEException(SSPResponseMsgFactoryImpl.
                            getResponseMessage("4820019",
                                    "application status cannot stop"));
                }
                if (ConfigImpl.getInvalidStackStatus().equalsIgnoreCase(String.valueOf(stopStackResponse.getResult()))) {
                    LOGGER.error("AMEImpl.stopServiceInstance: application status invalid, AME return result = {}",
                            stopStackResponse.getResult());
                    throw new AMEException(SSPResponseMsgFactoryImpl.
                            getResponseMessage("4820020",
                                    "application status invalid"));
                }
                if (ConfigImpl.getScalingCanNotStop().equalsIgnoreCase(String.valueOf(stopStackResponse.getResult()))) {
                    LOGGER.error("AMEImpl.stopServiceInstance: application is scaling, AME return result = {}",
                            stopStackResponse.getResult());
                    throw new AMEException(SSPResponseMsgFactoryImpl.
                            getResponseMessage("4820036",
                                    "application is scaling"));
                }
                if (ConfigImpl.getPolicyCanNotStop().equalsIgnoreCase(String.valueOf(stopStackResponse.getResult()))) {
                    LOGGER.error("AMEImpl.stopServiceInstance: policy is block, can not stop, AME return result = {}",
                            stopStackResponse.getResult());
                    throw new AMEException(SSPResponseMsgFactoryImpl.
                            getResponseMessage("4820037",
                                    "policy is block, can not stop"));
                }
                // A non-zero result that matches none of the configured values falls back to
                // 4820005.
                LOGGER.error("AMEImpl.stopServiceInstance: AME return result = {}",
                        stopStackResponse.getResult());
                throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820005", "Error in AME"));
            }
        }
        // Reached only with a result of 0, so the method never returns false.
        return true;
    }
}
