/*
 * Answers task-center polls for a software install subtask. It reads vmrid, softwareid and
 * registtime from the registered task's appData, queries the VM adapter's install subtask status
 * with them, and translates the returned status string into a TaskCenterTaskStatus. Null is
 * returned whenever no status can be produced: no request, no appData, no adapter response, an
 * unrecognised status, or a StackException from the service lookup or the query.
 */
package com.misator.ame.software.business.impl;

import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.vmadapter.itfc.IVmAdapterInnerService;
import com.misator.ame.vmadapter.itfc.request.QueryInstallTaskRequest;
import com.misator.ame.vmadapter.itfc.response.QueryInstallTaskResponse;
import com.huawei.goku.taskcenter.common.FailInfo;
import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;
import com.huawei.goku.taskcenter.model.request.TCRegisterTaskRequest;
import com.huawei.goku.taskcenter.model.response.TCCallbackQueryFuncResponse;

import java.util.Map;

import org.wcc.framework.log.AppLogger;

/**
 * taskcenter回调查询接口实现
 *
 */
public class SoftwareCallbackImpl {
    /**
     * 日志类
     */
    AppLogger LOGGER = AppLogger.getInstance(SoftwareCallbackImpl.class);
      
    
    /**
     * 查询软件安装任务状态
     * @param registerTaskRequest 
     * @return TCCallbackQueryFuncResponse
     */
    public TCCallbackQueryFuncResponse softwareInstallQueryFunc(
        TCRegisterTaskRequest registerTaskRequest) {
        LOGGER.debug("softwareInstallQueryFunc start");
        if (registerTaskRequest == null) {
            LOGGER.debug("softwareInstallQueryFunc end, registerTaskRequest is null");
            return null;
        }
        Map<String, Object> appData = registerTaskRequest.getAppData();
        if (appData == null) {
            LOGGER.debug("softwareInstallQueryFunc end, appData is null");
            return null;
        }
        
        TCCallbackQueryFuncResponse queryCallRsp = new TCCallbackQueryFuncResponse();
        try {
            IVmAdapterInnerService vmService = InternalServiceFactory
                    .newService(IVmAdapterInnerService.class);
            QueryInstallTaskRequest request = new QueryInstallTaskRequest();
            // The appData values are cast directly, so vmrid and softwareid must be stored as
            // strings and registtime as a Long.
            request.setVmRid((String) appData.get("vmrid"));
            request.setSoftwareID((String) appData.get("softwareid"));
            request.setRegistTime((Long)appData.get("registtime"));
            QueryInstallTaskResponse response = vmService.queryInstallSubTaskStatus(request);
            LOGGER.info("softwareInstallQueryFunc, response={}", response);
            if (response == null) {
                LOGGER.debug("softwareInstallQueryFunc error, response is null");
                return null;
            }
            
            String status = response.getStatus();
            // Statuses are compared as the string form of each TaskCenterTaskStatus constant, so
            // the adapter must report exactly that text.
            if (String.valueOf(TaskCenterTaskStatus.RUNNING).equals(status)) {
                queryCallRsp.setStatus(TaskCenterTaskStatus.RUNNING);
            } else if (String.valueOf(TaskCenterTaskStatus.FAILED).equals(status)) {
                queryCallRsp.setStatus(TaskCenterTaskStatus.FAILED);
                // 5100003 is the fallback when the adapter's error code is not a number. Example:
                // "5102746" gives FailInfo "5102746", while "abc" or a null code gives "5100003".
                int code = 5100003;
                try {
                    code = Integer.parseInt(response.getErrorCode());
                } catch (NumberFormatException e) {
                    LOGGER.info("softwareInstallQueryFunc NumberFormatException is ", e);
                }
                FailInfo failInfo = new FailInfo("" + code);
                queryCallRsp.setFailInfo(failInfo);
            } else if (String.valueOf(TaskCenterTaskStatus.SUCCESS).equals(status)) {
                queryCallRsp.setStatus(TaskCenterTaskStatus.SUCCESS);
            } else {
                LOGGER.debug("softwareInstallQueryFunc error, status is {}", status);
                // An unrecognised status returns null instead of a response with no status.
                return null;
            }
                
            
        } catch (StackException e) {
            LOGGER.debug("softwareInstallQueryFunc error, StackException is ", e);
            return null;
        } catch (NumberFormatException e) {
            LOGGER.debug("softwareInstallQueryFunc error, NumberFormatException is ", e);
            return null;
        }

        LOGGER.debug("softwareInstallQueryFunc end");
        return queryCallRsp;
    }

}
