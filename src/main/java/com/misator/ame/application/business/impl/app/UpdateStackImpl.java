/*
 * Serves two stack update requests: refreshing a stack's application topology, and renaming a
 * stack with a new description and picture. The rename first validates the request in
 * checkUpdateStack, which writes its verdict into the response. It then changes the vapp name in
 * the remote VM service, and only after that succeeds does it write the stack row and the picture
 * to the DB. Each step reports failure through setResponse with its own code and returns at once,
 * so a step runs only when every earlier one succeeded.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.impl.CustomizeApplicationService;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.request.UpdateStackRequest;
import com.misator.ame.deployment.itfc.stack.model.response.UpdateAppTopoResponse;
import com.misator.ame.deployment.itfc.stack.model.response.UpdateStackResponse;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.user.business.model.UserInfo;
import com.misator.extern.irm.rpool.vm.model.request.ModifyVappInfoRequest;
import com.misator.extern.irm.rpool.vm.model.response.ModifyVappInfoResponse;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;

public class UpdateStackImpl extends StackCommonOperate {

    private final AppLogger LOGGER = AppLogger.getInstance(UpdateStackImpl.class);

    /**
     * this method updates the stack topology Input:a string value which represents a stack Id
     * Ouput:UpdateAppTopoResponse
     */
    public UpdateAppTopoResponse updateAppTopoImpl(String stackID) {
        LOGGER.info("Enter updateAppTopo, stackId = {}", stackID);
        UpdateAppTopoResponse rsp = new UpdateAppTopoResponse();

        // A null or empty id is rejected with 5100001, written both as the result and as the error
        // code, before any topology work.
        if (StringHelper.isNullOrEmpty(stackID)) {
            LOGGER.error("Missing required parameter stackId");
            setResponse(rsp, 5100001);

            rsp.setErrorCode(5100001);
            return rsp;
        }
        StackEnvironment stackEnv = new StackEnvironment();
        // The topology refresh runs as a fixed user "1" with role "admin" rather than as a
        // requesting user, and the same "1" is passed to the refresh call below.
        UserInfo userInfo = new UserInfo("1", "admin");
        stackEnv.setUserInfo(userInfo);
        stackEnv.setStackId(stackID);
        AppTopoImpl topoImpl = new AppTopoImpl();
        try {
            // The app body returned by the query is handed to the custom application service for
            // the topology refresh; a StackException thrown anywhere in this block returns its own
            // error code as the result.
            String appBody = topoImpl.queryAndUpdateAppTopo(stackEnv, false);
            CustomizeApplicationService cs = new CustomizeApplicationService(); 
            cs.refreshTopoAfterUpdateCustomApp(stackID, "1", appBody);
            
        } catch (StackException e) {
            LOGGER.error("query App Topo failed.", e);
            setResponse(rsp, e.getErrorCode());

            return rsp;
        }

        // Success sets 0 both as the result and as the error code, in the same way as the
        // input-check path sets 5100001.
        setResponse(rsp, 0);
        rsp.setErrorCode(0);
        LOGGER.info("Leave updateAppTopo, update success! ");
        return rsp;
    }

    /**
     * this method updates the stack information Input:UpdateStackRequest Ouput:
     * UpdateStackResponse
     */
    public UpdateStackResponse updateStack(UpdateStackRequest request) {
        LOGGER.debug("Enter updateStack, request : {}", request);
        UpdateStackResponse response = new UpdateStackResponse();

        // step 1: check whether required parameter is missing or invalid param
        checkUpdateStack(request, response);
        // checkUpdateStack sets the result to 0 only when every check passes, so any other value
        // stops the request before the remote call.
        if (response.getResult() != 0) {
            LOGGER.error("check updateStack request failed, response : {}", response);
            return response;
        }

        // step 2: update the vapp name in the VM service

        ModifyVappInfoRequest modifyIRMRequest = new ModifyVappInfoRequest();
        // The stack id is sent as the vapp's rid together with the new stack name, so the VM
        // service renames the vapp that matches this stack.
        modifyIRMRequest.setRid(request.getStackID());
        modifyIRMRequest.setName(request.getStackName());
        ModifyVappInfoResponse modifyIRMResponse = null;
        try {
            // Any exception here, including one raised while getting the service instance, maps to
            // 5100003; a null reply or a non-zero result code maps to -1 in the checks below.
            modifyIRMResponse = RemoteInstFactory.getVMServiceInst().modifyVappInfo(
                    modifyIRMRequest);
        } catch (Exception e) {
            LOGGER.error("Call IVMService.modifyVappInfo error");
            setResponse(response, 5100003);
            return response;

        }
        if (modifyIRMResponse == null) {
            LOGGER.error("Call IVMService.modifyVappInfo failed, return response is null");
            setResponse(response, -1);
            return response;
        }
        if (modifyIRMResponse.getResultCode().getCode() != 0) {
            LOGGER.error("Call IVMService.modifyVappInfo failed, response : {}",
                    modifyIRMResponse);
            setResponse(response, -1);
            return response;
        }

        int stackCount = 0;

        // step 3: update the stack info and picture in DB
        try {
            // updateStack returns the number of rows changed; the picture is written right after,
            // before that count is checked, and both writes happen only after the remote rename
            // succeeded.
            stackCount = STACK_DAO.updateStack(request);
            STACK_DAO.updateStackPicture(request.getStackID(), request.getPicture());
        } catch (DBOperatorException e) {
            LOGGER.error("DBExecption occured when updateStack by stackId({}).",
                    request.getStackID());
            setResponse(response, 5100003);
            return response;
        } catch (Exception e) {
            LOGGER.error("DBExecption occured when count stackInfo by stackId({}).",
                    request.getStackID());
            setResponse(response, 5100003);
            return response;
        }
        // step 4: check update result
        if (stackCount == 0) {
            // A count of 0 means no row matched the stack id, which is reported as 5102001.
            LOGGER.error("updateStack error, stack maybe not found, return effective count is {}",
                    stackCount);
            setResponse(response, 5102001);
            return response;
        }
        // step 5: set correct response
        setResponse(response, 0);
        LOGGER.debug("Leave updateStack, response : {}", response);
        return response;
    }

    /**
     * checkUpdateStackRequest
     * 
     * @param request
     * @param response
     */
    private void checkUpdateStack(UpdateStackRequest request, UpdateStackResponse response) {
        // request.check() decides whether the required fields are present; a null request or a
        // failed check gives 5100001 without touching the DB.
        if (request == null || !request.check()) {
            setResponse(response, 5100001);
            LOGGER.error("checkUpdateStack error, request is null or miss required parameter!");
            return;
        } else {
            String name = request.getStackName();
            // An invalid name and a name outside the bounds 1 and 256 share the code 5102715,
            // while a description outside 0 and 1024 gets 5102716.
            if (!StringHelper.isNameValid(name)) {
                LOGGER.error("checkUpdateStack : stack name {} is invalid", name);
                setResponse(response, 5102715);
                return;
            }
            if (StringHelper.isOutOfBound(name, 1, 256)) {
                LOGGER.error("stack name is out of bound, name = {}", name);
                setResponse(response, 5102715);
                return;
            }
            if (StringHelper.isOutOfBound(request.getStackDescription(), 0, 1024)) {
                LOGGER.error("stack name is out of bound, name = {}", name);
                setResponse(response, 5102716);
                return;
            }

            int result = 0;

            try {
                // The DB check takes the stack id as well as the name; any error, from the DB or
                // otherwise, maps to 5100003.
                result = STACK_DAO.isNameDuplicate(request.getStackID(), name);
            } catch (DBOperatorException e) {
                LOGGER.error("count stack by name database error", e);
                setResponse(response, 5100003);
                return;
            } catch (Exception e) {
                LOGGER.error("count stack by name error", e);
                setResponse(response, 5100003);
                return;
            }

            // Only a result of exactly 0 is rejected, with 5102002; any other value lets the name
            // through.
            if (result == 0) {// name is duplicate
                LOGGER.error("stack name is duplicate, stackName : {}", name);
                setResponse(response, 5102002);
                return;
            }

            // The caller tests for this explicit 0 before it goes on to the remote rename.
            setResponse(response, 0);
            return;
        }
    }
}
