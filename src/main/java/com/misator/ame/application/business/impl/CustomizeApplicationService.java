/*
 * Creates, updates and deletes customized applications, which are stacks built from VMs that
 * already exist in IRM. createCustomizeApp validates the request, checks the name and the stack
 * quotas, and resolves VM instance IDs from their RIDs. It then inserts a stack row, registers the
 * app with IRM, saves the VM and port-group resources, their relations and a JSON stack body, and
 * only after that marks the stack RUNNING. updateCustomizeAppTopo renames the app through
 * IApplicationService, compares the stored VMs with the requested list to add, delete and reorder
 * VMs, and then drops port groups that no longer have connections. deleteCusomizeApp removes the
 * VM, port-group and stack rows, and all three request methods report most failures as a numeric
 * result plus an update to the app-level operation log.
 */
package com.misator.ame.application.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.impl.app.AppTopoImpl;
import com.misator.ame.application.business.impl.applog.RecordAppLevelLog;
import com.misator.ame.application.business.model.AppModifyInfo;
import com.misator.ame.application.business.model.UpdateStackResourceInfo;
import com.misator.ame.application.business.model.jsonbean.CommonJSONBean;
import com.misator.ame.application.business.model.jsonbean.ConnectionJSONBean;
import com.misator.ame.application.business.model.jsonbean.ResourceJSONBean;
import com.misator.ame.application.business.model.jsonbean.StackBodyJSONBean;
import com.misator.ame.application.business.model.jsonbean.VMInstanceJSONBean;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.application.repository.StackResourceRelationDaoImpl;
import com.misator.ame.application.repository.StackTemplateBodyDaoImpl;
import com.misator.ame.application.repository.db.StackCustomerDaoImpl;
import com.misator.ame.application.repository.db.model.StackBodyBean;
import com.misator.ame.application.repository.db.model.StackCustomerBean;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.business.impl.SSPResponseMsgFactoryImpl;
import com.misator.ame.common.business.model.CustomizeResourceInfo;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.common.util.ErrorCodeConvert;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.common.util.ExceptionHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.data.InstanceUserInfo;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.data.UserInfo;
import com.misator.ame.deployment.itfc.stack.model.request.CreateCustomizeAppRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DeleteCustomizeAppReq;
import com.misator.ame.deployment.itfc.stack.model.request.UpdateCustomizeAppTopoReq;
import com.misator.ame.deployment.itfc.stack.model.request.UpdateServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.response.CreateCustomizeAppResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DeleteCustomizeAppResp;
import com.misator.ame.deployment.itfc.stack.model.response.UpdateCustomizeAppTopoResp;
import com.misator.ame.deployment.itfc.stack.model.response.UpdateServiceInstanceResponse;
import com.misator.ame.deployment.itfc.stack.model.response.VMInstanceInfo;
import com.misator.ame.deployment.itfc.stack.model.types.AppOpType;
import com.misator.ame.deployment.itfc.stack.model.types.OpStatus;
import com.misator.ame.deployment.itfc.stack.model.types.ResourceStatus;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.deployment.itfc.stack.model.types.StackType;
import com.misator.ame.deployment.itfc.stack.service.IApplicationService;
import com.misator.ame.network.itfc.PortGroupInnerService;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.vmadapter.business.impl.VmInstanceMgt;
import com.misator.ame.vmadapter.itfc.IVmAdapterInnerService;
import com.misator.ame.vmadapter.repository.db.model.VMInstanceBean;
import com.misator.ame.vminstance.itfc.VmInstanceInnerService;
import com.misator.extern.irm.rpool.vm.model.request.AddAppRequest;
import com.misator.extern.irm.rpool.vm.model.request.RegisterAppVmsRequst;
import com.misator.extern.irm.rpool.vm.service.VMService;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.vm.model.Nic;
import com.huawei.goku.driver.virtualres.business.vm.model.VmInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.AppProperties;
import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.business.service.client.RpcClientException;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

public class CustomizeApplicationService extends AppCommonService {
    private AppLogger LOGGER = AppLogger.getInstance(CustomizeApplicationService.class);

    /**
     * Shared by the create, update and delete paths. Lookups by ID and the quota counts go through
     * instanceDao instead, which is inherited from the AppCommonService side of the hierarchy.
     */
    private StackDaoImpl stackDao = (StackDaoImpl)DaoFactory.getDaoObject(StackDaoImpl.class);

    /*
     * @return code 5102001 app not exist
     */
    public DeleteCustomizeAppResp deleteCusomizeApp(DeleteCustomizeAppReq request) {
        // The steps are: validate, confirm that the stack exists, open a DELETE_APP log entry,
        // then clear the DB rows. A StackException from the clearing step marks the stack
        // DELETE_FAILED and becomes the response result.
        LOGGER.debug("deleteCusomizeApp: request={}", request);

        DeleteCustomizeAppResp response = new DeleteCustomizeAppResp();

        // A null request or an empty app ID gives 5100001 before any DB access.
        if (request == null || StringHelper.isNullOrEmpty(request.getAppId())){
            LOGGER.error("deleteCusomizeApp: request invalid");
            response.setResult(5100001);
            return response;
        }

        // An unknown app ID returns 5102001 before recordAppLog runs, so no log entry is created
        // for an app that does not exist.
        StackInfo stack = stackDao.selectByStackID(request.getAppId());

        if (stack == null){
            LOGGER.error("deleteCusomizeApp: app not exist");
            response.setResult(5102001);
            return response;
        }

        // user log
        long logIndex = RecordAppLevelLog.recordAppLog(request.getAppId(), request.getUserID(), AppOpType.DELETE_APP);

        // In this class a logIndex of -1 counts as "no log entry", and every later log update
        // checks for it first.
        try {
            clearCustomizeAppDBInfo(request.getAppId());
        }catch (StackException e){
            LOGGER.error("deleteCusomizeApp: request={}", request);
            LOGGER.error("deleteCusomizeApp: StackException e", e);
            if (logIndex != -1) {
                Map<String, String> errorMsg = ErrorMsgHelper.getErrorMsg(e.getErrorCode());
                RecordAppLevelLog.updateExceptionAppLog(logIndex, errorMsg);
            }
            // The exception's code is passed to updateStack. A non-zero code stores DELETE_FAILED
            // with that code and its params. A code of 0 would make updateStack delete the stack
            // row instead.
            updateStack(request.getAppId(),  StackStatus.DELETE_FAILED, e.getErrorCode(), e.getParams());
            response.setResult(e.getErrorCode());
            return response;
        }

        // On success the log entry is closed as SUCCESS. The stack row itself was already removed
        // by clearCustomizeAppDBInfo.
        if (logIndex != -1) {
            RecordAppLevelLog.updateModifyAppLog(logIndex, OpStatus.SUCCESS);
        }

        LOGGER.debug("deleteCusomizeApp: deleted succeed");
        return response;
    }

    /**
     * 更新StackInfo 数据
     */
    private void updateStack(String stackID, StackStatus stackStatus, int errorCode, String[] params)
    {
        // The branch is chosen by errorCode: 0 deletes the stack row, and any other value rewrites
        // only status and error code. Example: code 5102001 with DELETE_FAILED updates the row,
        // while code 0 deletes it. Database exceptions are logged and not rethrown in either
        // branch, so the caller's response does not depend on this bookkeeping step.
        int updateResult = 0;
        if (errorCode == 0)
        {
            try {
                updateResult = stackDao.delete(stackID);
            } catch (DBOperatorException e) {
                LOGGER.error("DeleteStack error, DB error, stackID:" + stackID, e);
                return;
            } catch (StackException e) {
                LOGGER.error("DeleteStack error, DB error, stackID:" + stackID, e);
                return;
            }
            LOGGER.debug("UpdateStack and delete in deleteStackTask finish, stackID:{}, stackStatus:{},  updateResult:{}",
            		new Object[] {stackID, stackStatus, updateResult });
        }
        else
        {
            try {
                // Only the stack ID is filled in; creation times and name stay null. The status
                // and error code set below are the fields this update is meant to write.
                StackInfo stackInfo = new StackInfo(null, null, stackID, null);
                stackInfo.setStackStatus(stackStatus);
                stackInfo.setStackStatusErrorCode(errorCode);
                updateResult = stackDao.update(stackInfo, params, null, true);
            } catch (DBOperatorException e) {
                LOGGER.error("UpdateStack in deleteStackTask error, DB error, try to ignore, stackID:" + stackID, e);

            }
            LOGGER.debug("UpdateStack and update in deleteStackTask finish, stackID:{}, errorCode:{}, stackStatus:{}, updateResult:{}",
                    new Object[] {stackID, errorCode, stackStatus, updateResult});
        }

    }

    /**
     * 清理app 相关的db 信息
     */
    private void clearCustomizeAppDBInfo(String appId) throws StackException {
        // 1.delete vm relative db info
        IVmAdapterInnerService vmAdapterService = InternalServiceFactory.newService(IVmAdapterInnerService.class);
        // The order is VM rows, then port-group rows, then the stack row. A StackException at any
        // step stops the sequence, so later rows stay in place and deleteCusomizeApp records the
        // failure.
        List<String> vmInstanceIds = new ArrayList<>();
        // Every VM bound to the app is gathered so its DB rows are removed in one batch by
        // instance ID.
        List<VMInstanceBean> allVMDBBeans = vmAdapterService.getVMListByAppId(appId);
        for (VMInstanceBean vm : allVMDBBeans) {
            vmInstanceIds.add(vm.getVmInstanceId());
        }
        vmAdapterService.deleteVMFromDBByInstanceID(vmInstanceIds);

        // 2.delete network relative db info（portgroup instance info）
        PortGroupInnerService pgInnerService = InternalServiceFactory.newService(PortGroupInnerService.class);
        pgInnerService.deletePortgroupDBInfoByApp(appId);

        // 3. delete app general info db info（stack info）
        stackDao.delete(appId);
    }


    /**
     * Reads the stack through instanceDao. A lookup exception becomes AMEException 4822027 and a
     * missing row becomes 4820015. AMEException is thrown here without a throws clause, so it is
     * unchecked. Its caller, updateCustomizeAppTopo, invokes this outside any try, so the
     * exception propagates to that method's caller.
     */
    private StackInfo getAppInfoByID(String appID) {
        StackInfo serviceInstance = null;

        try {
            serviceInstance = instanceDao.selectByStackID(appID);
        } catch (Exception e) {
            LOGGER.error("selectByStackID : Exception is :{}", e);
            throw new AMEException(
                    SSPResponseMsgFactoryImpl.getResponseMessage("4822027", "selectByStackID Exception"));
        }

        if (null == serviceInstance) {
            LOGGER.error("selectByStackID : stack is not exist, stackId is :{}", appID);
            throw new AMEException(SSPResponseMsgFactoryImpl
                    .getResponseMessage("4820015", "instance is not exist."));
        }

        return serviceInstance;
    }

    /**
     * @return code 5102820 app name duplicate
     */
    public UpdateCustomizeAppTopoResp updateCustomizeAppTopo(UpdateCustomizeAppTopoReq request) {
        // The steps are: validate, check the name, resolve VM IDs, record before and after
        // snapshots in a modify log, update name, description and picture remotely, then apply the
        // VM diff. Once the modify log exists, each failure path marks it FAILED before returning.
        LOGGER.debug("updateCustomizeAppTopo: request={}", request);

        UpdateCustomizeAppTopoResp response = new UpdateCustomizeAppTopoResp();

        // A request that fails validation returns 5100002 and writes no log.
        if (!checkUpdateCustomAppTopoReq(request)) {
            LOGGER.error("updateCustomizeAppTopo: request is invalid.");
            response.setResult(5100002);
            return response;
        }

        // expect app name duplicate
        try {
            // A result of 0 from isNameDuplicate is treated as a name clash and mapped to 5102820.
            // No log entry exists yet, so the failure appears only in the response.
            if (stackDao.isNameDuplicate(request.getAppId(), request.getAppName())==0) {
                LOGGER.error("updateCustomizeAppTopo: app name duplicate. request={}", request);
                throw new StackException(5102820, "app name duplicate");
            }

            // Normalizes the request's VM list in place. It strips hypervisor prefixes from the
            // RIDs and fills in missing instance IDs, so the diff further down works on the same
            // objects.
            handleCustomAppCreateReq(request.getAllVmList(), request.getUserID());

        } catch (StackException e1) {
            LOGGER.error("updateCustomizeAppTopo error. Exception e", e1);
            response.setResult(e1.getErrorCode());
            return response;
        }

        // record modify app log
        StackInfo appInfo = getAppInfoByID(request.getAppId());

        // This list is the "before" state for the modify log only. Errors while building it
        // produce an empty list instead of failing the update.
        List<VMInstanceInfo> appVMsPreMod = getAllVMsPreModify(request.getAppId());
        // The "after" state is the request's own list, which handleCustomAppCreateReq has already
        // normalized.
        List<VMInstanceInfo> appVMsPostMod = request.getAllVmList();

        AppModifyInfo appPreMod = new AppModifyInfo(appInfo.getStackName(), null, appInfo.getDescription(), appVMsPreMod);
        AppModifyInfo appPostMod = new AppModifyInfo(request.getAppName(), null, request.getDescription(), appVMsPostMod);
        // logIndex is a Long here, so every later use checks it for both null and -1 before
        // updating the log.
        Long logIndex = RecordAppLevelLog.recordModifyAppLog(request.getAppId(), request.getUserID(), appPreMod, appPostMod);

        List<UserInfo> userList = new ArrayList<>();
        userList.add(new UserInfo(request.getUserID()));
        // The update is built for a single-user list containing the requester. Its own app-log
        // recording is switched off below, and the modify log recorded above is the one this
        // method updates.
        UpdateServiceInstanceRequest updateNameAndDescRequest = new UpdateServiceInstanceRequest(request.getUserID(), request.getAppId(), userList, request.getAppName(), request.getDescription());
        updateNameAndDescRequest.setRecordAppLog(false);
        updateNameAndDescRequest.setPicture(request.getPicture());


        UpdateServiceInstanceResponse updateNameAndDescRsp = null;

        // 1. 更新名字和描述
        LOGGER.debug("updateCustomizeAppTopo: updateNameAndDescRequest={}", updateNameAndDescRequest);
        // The name and description update runs through the IApplicationService proxy. Its failures
        // are handled before any VM is touched, so a failed rename leaves the topology as it was.
        try {
            IApplicationService appService = InternalServiceFactory.newService(IApplicationService.class);
            updateNameAndDescRsp = appService
                    .updateServiceInstance(updateNameAndDescRequest);
        } catch (RpcClientException e) {
            // The default result is 5100003. If the RPC failure wraps an AMEException, the
            // exception is rebuilt from the message text and its response code replaces the
            // default.
            int errorCode = 5100003;
            if (ExceptionHelper.causeExceptionIs(e, AMEException.class))
            {
                AMEException se = AMEException.deserialize(e.getMessage());
                errorCode = Integer.valueOf(se.getResponseCode());
                LOGGER.error("updateServiceInstance RpcClientException errorCode=" + errorCode);
            }

            LOGGER.error("call updateServiceInstance service AMEException", e);
            if (logIndex != null && logIndex != -1) {
                RecordAppLevelLog.updateModifyAppLog(logIndex, OpStatus.FAILED);
            }
            response.setResult(errorCode);

            return response;

        } catch (Exception e) {
            LOGGER.error("updateCustomizeAppTopo error. Exception e", e);
            if (logIndex != null && logIndex != -1) {
                RecordAppLevelLog.updateModifyAppLog(logIndex, OpStatus.FAILED);
            }
            response.setResult(5100003);
            return response;
        }

        // A null response from the service counts as a failure with code 5100003, like an
        // exception.
        if (updateNameAndDescRsp == null) {
            LOGGER.error("updateCustomizeAppTopo error.");
            if (logIndex != null && logIndex != -1) {
                RecordAppLevelLog.updateModifyAppLog(logIndex, OpStatus.FAILED);
            }
            response.setResult(5100003);
            return response;
        }


        try {
            // 2. 找出要添加的和要删除的vm
            List<VMInstanceInfo> allCurVMList = getAllVMsByApp(request.getAppId());

            // Stored VMs carry short instance IDs, while requested IDs may be IRM long IDs.
            // getVMToAdd and getVMToDel shorten the requested IDs with getIdFromIrmLongId before
            // comparing.
            List<VMInstanceInfo> allAfterModVMList = request.getAllVmList();
            // Example: stored VMs {a, b} and requested {b, c} (after shortening) give vmToAdd {c}
            // and vmToDel {a}. The steps below add before they delete, then write start orders for
            // the whole requested list, and refresh the topology only when something was deleted.
            List<VMInstanceInfo> vmToAdd = getVMToAdd(allCurVMList, allAfterModVMList);
            List<VMInstanceInfo> vmToDel = getVMToDel(allCurVMList, allAfterModVMList);

            // 3. 添加vm db 信息
            customAppAddVM(vmToAdd, request.getUserID(), request.getAppId());

            // 4. 删除vm db 信息
            customAppDelVM(vmToDel, request.getAppId(), request.getUserID());

            // 5. 更新vm db 信息
            customAppModVM(allAfterModVMList);

            // 6. update topo
            if (vmToDel != null && !vmToDel.isEmpty()) {
                // 删除操作之后再更新拓扑信息
                refreshTopoAfterUpdateCustomApp(request.getAppId(), request.getUserID(), null);
            }

        } catch (StackException e) {
            LOGGER.error("updateCustomizeAppTopo: request={}", request);
            LOGGER.error("updateCustomizeAppTopo: StackException e", e);
            if (logIndex != null && logIndex != -1) {
                RecordAppLevelLog.updateModifyAppLog(logIndex, OpStatus.FAILED);
            }
            response.setResult(e.getErrorCode());
            return response;

        }catch (Exception e) {
            LOGGER.error("updateCustomizeAppTopo: request={}", request);
            LOGGER.error("updateCustomizeAppTopo: Exception e", e);
            if (logIndex != null && logIndex != -1) {
                RecordAppLevelLog.updateModifyAppLog(logIndex, OpStatus.FAILED);
            }
            // Any failure other than StackException in this phase is reported as 4822027.
            response.setResult(Integer.parseInt("4822027"));
            return response;
        }

        if (logIndex != null && logIndex != -1) {
            RecordAppLevelLog.updateModifyAppLog(logIndex, OpStatus.SUCCESS);
        }

        LOGGER.debug("updateCustomizeAppTopo: succeed");
        return response;
    }

    /**
     * Removes GM::Network resources that no connection references, first from the port-group DB
     * and then from the stored stack body, and returns the pruned body. With an empty appBody, the
     * body is first fetched and refreshed through AppTopoImpl for the given user.
     * updateCustomizeAppTopo always passes null, so it takes that path.
     */
    public String refreshTopoAfterUpdateCustomApp(String appId, String userId,
                                                  String appBody) throws StackException {
        LOGGER.debug("refreshTopoAfterUpdateCustomApp: appId={}", appId);

        // An empty appId throws 5100003 before any topology is read.
        if (StringUtils.isEmpty(appId)) {
            LOGGER.error("refreshTopoAfterUpdateCustomApp: appId null");
            throw new StackException(5100003);
        }

        String stackBody = appBody;
        if (StringUtils.isEmpty(appBody)) {
            AppTopoImpl topoImpl = new AppTopoImpl();
            com.misator.ame.user.business.model.UserInfo userInfo =
                    new com.misator.ame.user.business.model.UserInfo(userId, null);
            StackEnvironment stackEnv = new StackEnvironment();
            stackEnv.setUserInfo(userInfo);
            stackEnv.setStackId(appId);
            // get updated 拓扑信息
            stackBody = topoImpl.queryAndUpdateAppTopo(stackEnv, true);
        }

        // These are parallel lists: position i in both refers to the same port group. One holds
        // its key in the body's Resources object, the other its ID for
        // PortGroupInnerService.delete.
        List<String> pgToDelResourceKey = new ArrayList<>();
        List<String> pgToDelId = new ArrayList<>();

        // 找出需要删除的资源: portgroup
        extractPGToDel(stackBody, pgToDelResourceKey, pgToDelId);

        // remove pg from db
        removePGFromDB(pgToDelId, appId);

        // remove pg from stackbody
        stackBody = removePGFromStackBody(stackBody, appId, pgToDelResourceKey);

        LOGGER.debug("refreshTopoAfterUpdateCustomApp: refreshed succeed. stackBody={}", stackBody);

        return stackBody;
    }

    /**
     * Parses the body, removes each listed key from Resources, writes the result to the
     * template-body row of appId, and returns the same JSON as text. Connections are not touched,
     * because only port groups without any connection are listed.
     */
    private String removePGFromStackBody(String stackBody, String appId, List<String> pgToDelResKey) {
        LOGGER.debug("removePGFromStackBody: stackBody={}, appId={} pgToDelResKey={}",
                new Object[] {stackBody, appId, pgToDelResKey});

        // Expects a JSON object with a Resources object. A listed key that is not present in
        // Resources is simply not removed.
        JSONObject stackBodyJsonObj = (JSONObject)JSONSerializer.toJSON(stackBody);
        JSONObject resources = stackBodyJsonObj.getJSONObject("Resources");
        for (String resKey : pgToDelResKey) {
            resources.remove(resKey);
        }

        StackTemplateBodyDaoImpl stackBodyDao = (StackTemplateBodyDaoImpl) DaoFactory
                .getDaoObject(StackTemplateBodyDaoImpl.class);
        StackBodyBean stackBodyDBBean = new StackBodyBean();
        stackBodyDBBean.setStackId(appId);
        stackBodyDBBean.setTemplateBody(stackBodyJsonObj.toString());
        stackBodyDao.update(stackBodyDBBean);

        LOGGER.debug("removePGFromStackBody: after remove stackBody={}", stackBodyJsonObj);
        return stackBodyJsonObj.toString();
    }

    /**
     * Deletes the port groups one at a time using a StackEnvironment that carries only the stack
     * ID. The first StackException ends the loop, so earlier deletions stay done and the stack
     * body is left unchanged.
     */
    private void removePGFromDB(List<String> resourceIDs, String appId) throws StackException {
        StackEnvironment stackEnv = new StackEnvironment();
        stackEnv.setStackId(appId);
        PortGroupInnerService pgInnerService = InternalServiceFactory.newService(PortGroupInnerService.class);
        for (String resourceId : resourceIDs) {
            pgInnerService.delete(resourceId, stackEnv, true,  true);
        }
    }

    /**
     * Walks Resources, keeps entries of type GM::Network, and looks for a connection whose From or
     * To equals the resource key. Unmatched networks are added to both output lists. Example:
     * networks n1 and n2 with one connection From v1 To n1 give pgToDelResourceKey [n2] plus n2's
     * Id.
     */
    private void extractPGToDel(String stackBody, List<String> pgToDelResourceKey, List<String> pgToDelId) {
        LOGGER.debug("extractPGToDel: templateBody={}", stackBody);

        JSONObject stackBodyJsonObj = (JSONObject)JSONSerializer.toJSON(stackBody);
        JSONObject resources = stackBodyJsonObj.getJSONObject("Resources");
        JSONArray connections = stackBodyJsonObj.getJSONArray("Connections");

        Set<Map.Entry<String, Object>> resourcesEntrySet = resources.entrySet();

        for ( Iterator<Map.Entry<String,Object>> resourcesIterator = resourcesEntrySet.iterator(); resourcesIterator.hasNext();){
            Map.Entry<String, Object> resource = resourcesIterator.next();
            String resourceKey = resource.getKey();
            JSONObject resourceValue = (JSONObject) resource.getValue();
            String resourceId = resourceValue.getString("Id");
            String resourceType = resourceValue.getString("Type");
            if (!"GM::Network".equals(resourceType)) {
                continue;
            }

            boolean connFound = false;
            // Each network scans every connection and stops at the first match.
            for( Object conn : connections)
            {
                JSONObject connJsonObj = (JSONObject)conn;
                String connFrom = connJsonObj.getString("From");
                String connTo = connJsonObj.getString("To");
                if (connFrom.equals(resourceKey) || connTo.equals(resourceKey)) {
                    connFound = true;
                    break;
                }
            }

            // pg 没有连接线，则删除
            if (!connFound) {
                pgToDelResourceKey.add(resourceKey);
                pgToDelId.add(resourceId);
            }
        }
    }

    /**
     * Returns the stored VMs whose ID matches no shortened requested ID, in curVMList order. These
     * are the VMs that were present before and are absent now.
     */
    private List<VMInstanceInfo> getVMToDel(List<VMInstanceInfo> curVMList,
                                            List<VMInstanceInfo> afterModVMList) {
        List<VMInstanceInfo> retur = new ArrayList<>();

        for (VMInstanceInfo ameVMInfo : curVMList) {
            boolean found = false;
            for (VMInstanceInfo e : afterModVMList) {
                // The requested ID is shortened on every comparison, so a requested long ID and a
                // stored short ID for the same VM are treated as equal.
                String vmShortId = StringHelper.getIdFromIrmLongId(e.getVMInstanceID());
                if (ameVMInfo.getVMInstanceID().equals(vmShortId)) {
                    found = true;
                    break;
                }
            }

            if (!found) {// 之前存在，之后没有的，则添加到要删除的vm列表中
                retur.add(ameVMInfo);
            }
        }
        return retur;
    }

    /**
     * Mirror of getVMToDel. It returns the requested VMs whose shortened ID matches no stored VM,
     * as the original request objects, so their order and other data reach customAppAddVM.
     */
    private List<VMInstanceInfo> getVMToAdd(List<VMInstanceInfo> curVMList,
                                            List<VMInstanceInfo> afterModVMList) {
        List<VMInstanceInfo> retur = new ArrayList<>();

        for (VMInstanceInfo e : afterModVMList) {
            boolean found = false;
            String vmShortId = StringHelper.getIdFromIrmLongId(e.getVMInstanceID());
            for (VMInstanceInfo ameVMInfo : curVMList) {
                if (ameVMInfo.getVMInstanceID().equals(vmShortId)) {
                    found = true;
                    break;
                }
            }

            if (!found) {// 之前不存在，之后有的，则添加到要添加的vm列表中
                retur.add(e);
            }
        }

        return retur;
    }


    /**
     * Builds the "before" VM list for the modify log from the app's DB VMs. Start orders are
     * filled in from IApplicationService.getAllVmIDStartOrderMap. A StackException while fetching
     * either source yields an empty list instead of an error.
     */
    private List<VMInstanceInfo> getAllVMsPreModify(String appID) {

        List<VMInstanceInfo> vmInstanceInfos;
        try {
            vmInstanceInfos = getAllVMsByApp(appID);
        } catch (StackException e1) {
            LOGGER.error("getAllVMsPreModify: StackException e1", e1);
            return new ArrayList<>(0);
        }

        if (vmInstanceInfos == null || vmInstanceInfos.isEmpty()) {
            LOGGER.info("getAllVMsPreModify: vmInstanceInfos null or empty");
            return new ArrayList<>(0);
        }

        IApplicationService appService = null;
        try {
            appService = InternalServiceFactory.newService(IApplicationService.class);
        } catch (StackException e1) {
            LOGGER.error("get IApplicationService: StackException e1", e1);
            return new ArrayList<>(0);

        }

        Map<String, Integer> vmInstanceIdOrderMap = appService.getAllVmIDStartOrderMap(appID);
        for (VMInstanceInfo e : vmInstanceInfos) {
            // VMs missing from the order map keep the order they were constructed with.
            Integer createOrder = vmInstanceIdOrderMap.get(e.getVMInstanceID());
            if (createOrder == null) {
                continue;
            }

            e.setOrder(createOrder);
        }

        LOGGER.info("getAllVMsPreModify: vmInstanceInfos={}", vmInstanceInfos);
        return vmInstanceInfos;
    }

    /**
     * Converts each VMInstanceBean of the app into a VMInstanceInfo carrying instance ID, RID,
     * name and description, with null as the last constructor argument. A null or empty DB answer
     * returns an empty list, so callers can iterate without a null check.
     */
    private List<VMInstanceInfo> getAllVMsByApp(String appID) throws StackException {
        IVmAdapterInnerService vmAdapterService = InternalServiceFactory.newService(IVmAdapterInnerService.class);

        List<VMInstanceBean> allVMBean = vmAdapterService.getVMListByAppId(appID);

        if (allVMBean == null || allVMBean.isEmpty()) {
            LOGGER.error("getAllVMsByApp: allVMBean null or empty. appID={}", appID);
            return new ArrayList<>(0);
        }

        List<VMInstanceInfo> retur = new ArrayList<>();
        for (VMInstanceBean vmBean : allVMBean) {
            VMInstanceInfo vmInfo = new VMInstanceInfo(vmBean.getVmInstanceId(), vmBean.getVmRid(),
                    vmBean.getVmName(), vmBean.getDescription(), null);
            retur.add(vmInfo);
        }

        LOGGER.debug("getAllVMsByApp: retur={}", retur);
        return retur;
    }

    /**
     * Requires app ID, user ID, a non-empty VM list, a valid app name, a description that passes
     * isOutOfBound with bounds 0 and 1024, and a picture. Each VM then needs a RID, a valid name,
     * a bounded description and a start order from 1 to 1024 inclusive. Example: orders 1 and 1024
     * pass, while 0 and 1025 fail.
     */
    private boolean checkUpdateCustomAppTopoReq(UpdateCustomizeAppTopoReq request) {
        if (request == null) {
            LOGGER.error("checkUpdateCustomAppTopoReq: request null");
            return false;
        }

        if (StringHelper.isNullOrEmpty(request.getAppId())
                || StringHelper.isNullOrEmpty(request.getUserID())
                || StringHelper.isNullOrEmpty(request.getAllVmList())) {
            LOGGER.error("checkUpdateCustomAppTopoReq: appId or userID null or allVmList empty");
            return false;
        }

        if (!StringHelper.isNameValid(request.getAppName()) || StringHelper.isOutOfBound(request.getDescription(), 0, 1024)) {
            LOGGER.error("checkUpdateCustomAppTopoReq error. name or description invalid.{}", request);
            return false;
        }

        if(StringUtils.isEmpty(request.getPicture())) {
            LOGGER.error("checkUpdateCustomAppTopoReq error. picture empty");
            return false;
        }

        // 检查vm list 的合法性
        List<VMInstanceInfo> vmList = request.getAllVmList();
        for (VMInstanceInfo e : vmList) {

            if (StringUtils.isEmpty(e.getVMRid())) {
                LOGGER.error("checkUpdateCustomAppTopoReq: custom app vm rid invalid. rid={}", e.getVMRid());
                return false;
            }

            if (StringUtils.isEmpty(e.getVmName()) || !StringHelper.isNameValid(e.getVmName())) {
                LOGGER.error("checkUpdateCustomAppTopoReq: custom app vm name invalid. name={}", e.getVmName());
                return false;
            }

            if (StringHelper.isOutOfBound(e.getVmDescription(), 0, 1024)) {
                LOGGER.error("checkUpdateCustomAppTopoReq: custom app vm desc invalid. desc={}", e.getVmDescription());
                return false;
            }

            // The null check comes first because the range test below unboxes the Integer.
            if (e.getOrder() == null) {
                LOGGER.error("checkUpdateCustomAppTopoReq: custom app vm start order invalid. order={}", e.getOrder());
                return false;
            }

            if (e.getOrder() < 1 || e.getOrder() > 1024) {
                LOGGER.error("checkUpdateCustomAppTopoReq: custom app vm start order invalid. order={}", e.getOrder());
                return false;
            }
        }

        LOGGER.debug("checkUpdateCustomAppTopoReq: checked succeed");
        return true;
    }


    /**
     * Marks the stack CREATE_FAILED with the owner, error code and current UTC end time, passing
     * StackStatus.DELETE_IN_PROGRESS as the DAO's third argument. createCustomizeApp also calls
     * this when creation failed before a stack ID existed, with appId null. A zero row count is
     * only warned about and every exception is swallowed, so the caller's error response is still
     * returned.
     */
    private void updateStackCreateFailed(String appId, String appName, String userId, int errorCode, String[] params) {
        StackInfo stackInfo = new StackInfo(null, null, appId, appName);
        stackInfo.setUserID(userId);
        stackInfo.setStackStatus(StackStatus.CREATE_FAILED);
        stackInfo.setStackStatusErrorCode(errorCode);
        stackInfo.setCreationEndTime(DateTimeHelper.getCurrentUTCTime());
        try {
            int iRecord = stackDao.update(stackInfo, params, StackStatus.DELETE_IN_PROGRESS, true);
            if (0 == iRecord)
            {
                LOGGER.warn("updateStackCreateFailed effective 0 record, stackID=" + appId);
            }
        } catch (Exception e) {
            LOGGER.error("updateStackCreateFailed: Update StackInfo Failed!", e);
        }
    }


    /**
     * Rewrites each VM's RID to its bare form and enforces a single hypervisor. When no VM carries
     * an instance ID, it asks IRM for the VMs by RID and fills in their instance IDs.
     */
    private void handleCustomAppCreateReq(List<VMInstanceInfo> vmList, String userId) throws StackException {
        // 更新vmInfo 信息
        LOGGER.info("handleCustomAppCreateReq: request.vmList={}", vmList);
        // An empty list returns here, without the hypervisor check below.
        if (vmList == null || vmList.isEmpty()) {
            LOGGER.error("handleCustomAppCreateReq: request.getVmList() null or empty");
            return;
        }

        String hypervisorId = null;
        Set<String> allHypervisorIds = new HashSet<>();
        List<String> vmInstanceIds = new ArrayList<>();
        List<String> vmRids = new ArrayList<>();
        for (VMInstanceInfo vmInfo : vmList) {
            if (!StringUtils.isEmpty(vmInfo.getVmInstanceID())) {
                vmInstanceIds.add(vmInfo.getVMInstanceID());
            }
            if (!StringUtils.isEmpty(vmInfo.getVMRid())) {
                String assembledRid = vmInfo.getVMRid();
                // A RID may be "hypervisor$rid". The last '$' part becomes the RID and the first
                // part the hypervisor. Example: "h1$r7" gives hypervisor h1 and rewrites the
                // request's RID to r7. A plain "r7" keeps r7 and adds no hypervisor.
                String[] temp = assembledRid.split("\\$");
                String rid = temp[temp.length-1];
                if (temp.length > 1) {
                    hypervisorId = temp[0];
                    allHypervisorIds.add(temp[0]);
                }

                vmRids.add(rid);
                vmInfo.setVMRid(rid);
            }
        }

        // 同一批虚机必须在同一个hypervisor下面，否则直接异常掉
        if (allHypervisorIds.size() != 1) {
            // Both zero distinct prefixes and two or more prefixes fail with 5100002. So a
            // non-empty list needs at least one prefixed RID, and all prefixes must match. The
            // check runs even when instance IDs were supplied.
            LOGGER.error("handleCustomAppCreateReq: vm not in the same hypervisor or hypervisorId is empty");
            throw new StackException(5100002, "vms not in the same hypervisor or hypervisorId is empty");
        }

        // If any VM already has an instance ID, the IRM lookup is skipped for the whole list. VMs
        // without an ID are then left as they are.
        if (!vmInstanceIds.isEmpty()) {
            LOGGER.info("handleCustomAppCreateReq: vmInstanceIds not empty. vmInstanceIds={}", vmInstanceIds);
            return;
        }

        Map<String, String> vmRidMap2InstanceId = new HashMap<>();
        // IRM is queried with the bare RIDs under the one hypervisor found above. Null values in
        // the returned map are skipped.
        Map<String, VmInfo> vmInfos = VmInstanceMgt.queryVmLstInfoByRidsInIrm(vmRids, hypervisorId, userId, null);
        Set<Map.Entry<String, VmInfo>> entries = vmInfos.entrySet();
        for (Map.Entry<String, VmInfo> entry : entries) {
            VmInfo vmInfo = entry.getValue();

            if (vmInfo == null) {
                continue;
            }

            String assemledInstanceId = vmInfo.getId();
            // The IRM ID may be "pureId;suffix", and only the part before the first ';' is kept.
            // Example: "i9;x" is stored as "i9".
            String[] temp = assemledInstanceId.split(";");
            String vmInstanceId = temp[0]; // 只关心前面pureid部分

            String vmRid = vmInfo.getRid();

            vmRidMap2InstanceId.put(vmRid, vmInstanceId);
        }

        for (VMInstanceInfo vmInfo : vmList) {
            // A RID that IRM did not answer gets a null instance ID, because the map lookup finds
            // nothing.
            vmInfo.setVmInstanceID(vmRidMap2InstanceId.get(vmInfo.getVMRid()));
        }
        LOGGER.info("handleCustomAppCreateReq: vmList = {}", vmList);
    }


    /**
     * 创建自定义应用，所有的vm必须在同一个hypervisor下面
     * @return code 5102725 超过系统最大数量限制
     * @return code 5102771 超过租户最大数量限制
     */
    public CreateCustomizeAppResponse createCustomizeApp(CreateCustomizeAppRequest request) {
        // Phase one covers validation, the name and quota checks, ID resolution, the stack row,
        // the log entry and IRM app registration. Phase two saves resources and the stack body and
        // then sets RUNNING. Failures in either phase mark the stack CREATE_FAILED.
        LOGGER.debug("Enter createCustomizeApp. {}", request);

        CreateCustomizeAppResponse response = new CreateCustomizeAppResponse();
        // The response carries 5100002 when validation fails, and no stack or log is created.
        if (!checkCustomizeRequest(request)) {
            LOGGER.error("createCustomizeApp, request is invalid.");
            response.setResult(5100002);
            return response;
        }

        // stackID stays null and logIndex stays -1 until saveCustomizeAppInfo and recordAppLog
        // have run. The catch blocks use these defaults, so a failure before that point skips the
        // log update.
        String stackID = null;
        long logIndex = -1;
        try {
            // 检查app 名字是否重复
            if (!stackDao.describeAppByName(request.getAppName()).isEmpty()){
                LOGGER.error("createCustomizeApp: app name duplicate. request={}", request);
                throw new StackException(5102820, "app name duplicate");
            }

            // Raises 5102725 for the system-wide limit or 5102771 for the organization limit.
            checkAndInsertStackInfo(request.getOrgID());


            // Normalizes the VM list in place. saveCustomizeInfo later reads these same objects,
            // so the RIDs it sees are bare and the instance IDs are resolved.
            handleCustomAppCreateReq(request.getVmList(), request.getUserID());
            stackID = saveCustomizeAppInfo(request);
            logIndex = RecordAppLevelLog.recordAppLog(stackID, request.getUserID(),
                    AppOpType.CREATE_APP);

            // Registration with IRM happens after the stack row and log exist, so its failure is
            // written to both.
            registerAppToIRM(stackID,request);

        } catch (StackException e) {
            LOGGER.error("createCustomizeApp error.", e);
            LOGGER.error("createCustomizeApp error, stackID:{}, request:{}",
                    new Object[]{stackID, request});
            if (logIndex != -1) {
                Map<String, String> errorMsg = ErrorMsgHelper.getErrorMsg(e.getErrorCode());
                RecordAppLevelLog.updateExceptionAppLog(logIndex, errorMsg);
            }
            updateStackCreateFailed(stackID, request.getAppName(), request.getUserID(), e.getErrorCode(), e.getParams());
            response.setResult(e.getErrorCode());
            return response;
        } catch (Exception e) {
            LOGGER.error("createCustomizeApp error.", e);

            if (logIndex != -1) {
                Map<String, String> errorMsg = ErrorMsgHelper.getErrorMsg(5100003);
                RecordAppLevelLog.updateExceptionAppLog(logIndex, errorMsg);
            }
            updateStackCreateFailed(stackID, request.getAppName(), request.getUserID(), 5100003, null);
            // Unexpected exceptions in phase one store 5100003 on the stack and in the log, but
            // the response returns 5100007.
            response.setResult(5100007);
            return response;
        }

        try {
            // Persists resources, relations, IRM VM registration and the stack body. The stack
            // becomes RUNNING, in the DB and then in the AppUpdateTimer cache, only after all of
            // these succeed.
            saveCustomizeInfo(request, stackID);

            stackDao.updateStatus(stackID, StackStatus.RUNNING, null, null, null);

            // 更新 app 状态缓存信息
            AppUpdateTimer.updateApp(stackID, StackStatus.RUNNING.toString());
        } catch (StackException e) {
            LOGGER.error("createCustomizeApp error. {}", request);
            LOGGER.error("createCustomizeApp error. ", e);
            if (logIndex != -1) {
                Map<String, String> errorMsg = ErrorMsgHelper.getErrorMsg(e.getErrorCode());
                RecordAppLevelLog.updateExceptionAppLog(logIndex, errorMsg);
            }
            response.setResult(e.getErrorCode());
            updateStackCreateFailed(stackID, request.getAppName(), request.getUserID(), e.getErrorCode(), e.getParams());
            return response;
        }  catch (Exception e) {
            LOGGER.error("createCustomizeApp error. {}", request);
            LOGGER.error("createCustomizeApp error. ", e);
            if (logIndex != -1) {
                Map<String, String> errorMsg = ErrorMsgHelper.getErrorMsg(5100003);
                RecordAppLevelLog.updateExceptionAppLog(logIndex, errorMsg);
            }
            response.setResult(5100003);
            updateStackCreateFailed(stackID, request.getAppName(), request.getUserID(), 5100003, null);
            return response;
        }

        if (logIndex != -1) {
            RecordAppLevelLog.updateModifyAppLog(logIndex, OpStatus.SUCCESS);
        }

        response.setAppId(stackID);
        LOGGER.debug("createCustomizeApp: created success");
        return response;
    }

    /**
     * Reads the system-wide and per-organization stack counts and compares them with the
     * configured maxima. It is synchronized on the service instance, but it inserts nothing
     * itself; the stack row is inserted later by saveCustomizeAppInfo.
     */
    private synchronized void checkAndInsertStackInfo(String orgId) throws StackException
    {
        int num = instanceDao.countStack(null, null, null, null, null);
        int maxStackNum = AppProperties.getAsInt("stack_maxnum");

        // The limit is inclusive. Example: with stack_maxnum 100, 100 existing stacks is rejected
        // with 5102725 and 99 passes.
        if (num >= maxStackNum)
        {
            LOGGER.error("stack number:{} meet system maxnumber {} can not create!",
                    new Object[] {num, maxStackNum});
            throw new StackException(5102725, "stack number meet system maxnumber  can not create!");
        }

        // The same count, filtered by orgId in the fifth argument, is compared with
        // org_stack_maxnum and fails with 5102771.
        int orgNum = instanceDao.countStack(null, null, null, null, orgId);
        int maxOrgStackNum = AppProperties.getAsInt("org_stack_maxnum");

        if (orgNum >= maxOrgStackNum)
        {
            LOGGER.error("org stack number:{} meet system maxnumber {} can not create!",
                    new Object[] {orgNum, maxOrgStackNum});
            throw new StackException(5102771, "stack number meet system maxnumber  can not create!");
        }
    }

    /**
     * Inserts the stack row with a fresh random UUID as its ID, both timestamps set to the current
     * UTC time, status CREATE_IN_PROGRESS and the requester as its only instance user. It then
     * tags the row with StackType.CUSTOMER in the customer table and returns the UUID, which every
     * later step uses as the app ID.
     */
    private String saveCustomizeAppInfo(CreateCustomizeAppRequest request)
            throws StackException {
        LOGGER.debug("Enter saveCustomizeAppInfo. {}", request);

        String stackID = UUID.randomUUID().toString();
        String userID = request.getUserID();

        StackInfo info = new StackInfo(DateTimeHelper.getCurrentUTCTime(),
                DateTimeHelper.getCurrentUTCTime(), stackID, request.getAppName());
        info.setOrgID(request.getOrgID());
        info.setVpcId(request.getVpcId());
        info.setStackStatus(StackStatus.CREATE_IN_PROGRESS);
        info.setUserID(userID);
        info.setDescription(request.getDescription());
        info.setResourcePic(request.getResourcePic());

        List<InstanceUserInfo> userList = new ArrayList<InstanceUserInfo>();
        userList.add(new InstanceUserInfo(userID, stackID));
        info.setInstanceUser(userList);

        LOGGER.info("saveCustomizeAppInfo, to insert stackDao, info:{}", info);
        stackDao.insert(info, null);

        StackCustomerDaoImpl stackCustomerDao = (StackCustomerDaoImpl) DaoFactory
                .getDaoObject(StackCustomerDaoImpl.class);
        StackCustomerBean customerBean = new StackCustomerBean(stackID, StackType.CUSTOMER.toString());
        stackCustomerDao.insert(customerBean);

        return stackID;
    }


    /**
     * For each VM returned by IRM, creates a VM resource and creates a port group for each NIC
     * network not seen yet. It inserts the stack-resource relations and collects the JSON
     * resources and VM-to-network connections for the stack body. networkMap maps network ID to
     * port-group resource key and is read and extended, so NICs on the same network share one port
     * group.
     */
    private void saveVMInfo(Map<String, VmInfo> vmMap, Map<String, String> networkMap, String stackID,
                                Map<String, Object> resourceMap, List<ConnectionJSONBean> connectionList,
                                Map<String, Integer> vmOrder) throws StackException {

        PortGroupInnerService pgInnerService = InternalServiceFactory
                .newService(PortGroupInnerService.class);

        VmInstanceInnerService vmInnerService = InternalServiceFactory.newService(VmInstanceInnerService.class);

        StackResourceRelationDaoImpl relationService = new StackResourceRelationDaoImpl();

        UpdateStackResourceInfo updateInfo = null;
        CustomizeResourceInfo createInfo = null;

        for (VmInfo vm : vmMap.values()) {
            if (vm == null) {
                LOGGER.warn("saveVMInfo skipped, vm is null.");
                continue;
            }

            // vmPhyID is the stack-side ID of the VM resource. vmResourceKey is its key in
            // resourceMap and is also the source of the connection endpoints built below.
            String vmPhyID = UUID.randomUUID().toString();
            String vmResourceKey = StringHelper.generateResourceKey();

            List<Nic> nicList = vm.getVmConfig().getNics();
            if (nicList != null && !nicList.isEmpty()) {

                for (Nic nic : nicList) {
                    if (nic == null) {
                        LOGGER.warn("saveVMInfo skipped, nic in vm is null.");
                        continue;
                    }

                    String networkID = String.valueOf(nic.getNetworkIdUsedByNic());
                    if (StringHelper.isNullOrEmpty(networkID)) {
                        LOGGER.warn("saveVMInfo skipped, networkID in vm is null.");
                        continue;
                    }

                    // Example: VM1 with NICs on n1 and n2 plus VM2 on n1 create two port groups
                    // and three connections, and the second n1 NIC reuses the first one's key.
                    if (!networkMap.containsKey(networkID)) {
                        String networkName = generateNetworkName();
                        String pgPhyID = UUID.randomUUID().toString();
                        String pgResourceKey = StringHelper.generateResourceKey();

                        createInfo = new CustomizeResourceInfo(pgPhyID,
                                networkName,
                                ResourceStatus.CREATE_COMPLETE.toString(),
                                networkID, pgResourceKey, "", "");
                        pgInnerService.createCustomizeResource(createInfo);

                        // Network relations are stored with order 0 and an empty description.
                        updateInfo = new UpdateStackResourceInfo("GM::Network", stackID, pgPhyID, 0,
                                "");
                        relationService.insert(updateInfo);

                        CommonJSONBean pgJson = new CommonJSONBean(pgPhyID, networkName, "GM::Network", "");
                        resourceMap.put(pgResourceKey, pgJson);
                        networkMap.put(networkID, pgResourceKey);
                    }

                    // collect connections for the stack body
                    ConnectionJSONBean con = new ConnectionJSONBean(
                            StringHelper.generateResourceKey(), "RealLine",
                            StringHelper.getResourceIdFromResourceKey(vmResourceKey),
                            StringHelper.getResourceIdFromResourceKey(networkMap.get(networkID)));
                    LOGGER.debug("saveVMInfo: con={}, networkMap={}", new Object[] {con, networkMap});
                    connectionList.add(con);
                }
            }

            // The VM resource stores the short IRM instance ID, the new resource key and the VM's
            // visible ID.
            createInfo = new CustomizeResourceInfo(vmPhyID, vm.getName(),
                    ResourceStatus.CREATE_COMPLETE.toString(),
                    StringHelper.getIdFromIrmLongId(vm.getId()), vmResourceKey, vm.getDescription(),
                    vm.getVmVisibleId());
            vmInnerService.createCustomizeResource(createInfo);

            // The start order is looked up by the IRM VM ID, or else by its pure ID part before
            // ';', in the map built by getVmOrder, which is keyed by the request's instance IDs.
            Integer vmStartOrder = vmOrder.get(vm.getId());
            if (vmStartOrder == null) {
                vmStartOrder = vmOrder.get(StringHelper.getIdFromIrmLongId(vm.getId()));
            }
            // The start order may be null when neither form of the ID is a key in vmOrder.
            updateInfo = new UpdateStackResourceInfo("GM::Instance", stackID, vmPhyID,
                    vmStartOrder, vm.getDescription());
            relationService.insert(updateInfo);

            // The body JSON keeps the full IRM ID and the hypervisor, unlike the resource row,
            // which has the short ID.
            VMInstanceJSONBean vmJson = new VMInstanceJSONBean();
            vmJson.setHypervisorId(vm.getHypervisorId());
            vmJson.setId(vm.getId());
            vmJson.setName(vm.getName());
            vmJson.setStatus(vm.getStatusStr());
            vmJson.setDescription(vm.getDescription());
            vmJson.setRid(vm.getRid());
            vmJson.setType("GM::Instance");
            resourceMap.put(vmResourceKey, vmJson);
        }
    }

    /**
     *  删除应用中的虚机时, 需要更新以下信息:
     * 1. unregister app 信息, 更新irm 的db表
     * 2. 删除database里的 vm instance info
     */
    private void customAppDelVM(List<VMInstanceInfo> vmInfos, String appId, String userId) throws StackException {
        LOGGER.debug("customAppDelVM: vmInfos={} appId={}", new Object[] {vmInfos, appId});

        // An empty list does nothing, so an update with no removed VMs passes through.
        if (vmInfos == null || vmInfos.isEmpty()) {
            LOGGER.error("customAppDelVM error, vminfos is null or empty.");
            return;
        }

        List<String> vmInstanceIds = new ArrayList<>();

        for (VMInstanceInfo vmInfo : vmInfos) {
            vmInstanceIds.add(vmInfo.getVMInstanceID());
        }

        // VMs are unregistered in IRM before any DB row is deleted. An IRM failure therefore
        // throws before the DB is changed.
        unregisterCustomAppVMs(vmInfos, userId);

        IVmAdapterInnerService vmAdapterService = InternalServiceFactory.newService(IVmAdapterInnerService.class);
        vmAdapterService.deleteVMFromDBByInstanceID(vmInstanceIds);

        LOGGER.debug("customAppDelVM: vm deleted successfully");
    }

    /**
     * Writes the start orders of the whole requested list, including VMs just added, to the VM DB
     * rows in one call.
     */
    private void customAppModVM(List<VMInstanceInfo> vmInfos) throws StackException {
        LOGGER.debug("customAppModVM: vmInfos={}", vmInfos);

        if (vmInfos == null || vmInfos.isEmpty()) {
            LOGGER.error("customAppModVM error, vminfos is null or empty.");
            return;
        }

        IVmAdapterInnerService vmAdapterService = InternalServiceFactory.newService(IVmAdapterInnerService.class);
        vmAdapterService.updateVMInstanceStartOrder(vmInfos);

        LOGGER.debug("customAppDelVM: vm updated successfully");
    }

    /**
     *  自定义应用中添加虚机时, 需要创建以下信息:
     *  1. VMInstance 表的VM信息
     *  2. PortGroupInstance表
     *  3. Application表

     *  4. register app 信息, 更新irm 的vm 表
     */
    private void customAppAddVM(List<VMInstanceInfo> vmInfos, String userID, String appId) throws StackException {
        LOGGER.debug("customAppAddVM: vmInfos={} appId={}", new Object[] {vmInfos, appId});

        if (vmInfos == null || vmInfos.isEmpty()) {
            LOGGER.error("customAppAddVM error, vminfo is null or empty.");
            return;
        }

        // Fetches the IRM details of the VMs to add and builds a map from instance ID to start
        // order.
        Map<String, VmInfo> vmMap = getAllVms(vmInfos, userID);
        Map<String, Integer> vmOrder = getVmOrder(vmInfos);

        Map<String, Object> resourceMap = new HashMap<>();
        List<ConnectionJSONBean> connectionList = new ArrayList<>();


        // 先从db获取已有的network 信息, 避免创建重复pg
        PortGroupInnerService pgInnerService = InternalServiceFactory.newService(PortGroupInnerService.class);
        // Existing port groups of the app are loaded into networkMap first. This lets saveVMInfo
        // connect new VMs to them instead of creating a second port group for the same network.
        List<Map<String, Object>> pgList = pgInnerService.getPortgroupDBInfoByApp(appId);
        Map<String, String> networkMap = new HashMap<>();
        for(Map<String, Object> pgRecord:pgList) {
            String networkId = (String)pgRecord.get("portgroupinstanceid");
            String pgResKey = (String)pgRecord.get("resourcekey");

            networkMap.put(networkId, pgResKey);
        }

        // 1. save info in db
        saveVMInfo(vmMap, networkMap, appId, resourceMap, connectionList, vmOrder);

        // 2. register app 信息, 更新irm 的db表
        registerCustomAppVMs(vmInfos, userID, appId);

        // 3. 保存 Application 信息
        StackTemplateBodyDaoImpl stackBodyDao = (StackTemplateBodyDaoImpl)DaoFactory.getDaoObject(StackTemplateBodyDaoImpl
                .class);
        // The stack body already exists from creation. The new resources and connections are
        // merged into it through JSONTransfer and written back with update.
        String stackBodyStr = stackBodyDao.selectTemplateBody(appId);
        JSONObject stackBodyJsonObj = (JSONObject)JSONSerializer.toJSON(stackBodyStr);

        JSONTransfer.stackBodyPlusResourceJSONBean(stackBodyJsonObj, new ResourceJSONBean(resourceMap));
        JSONTransfer.stackBodyPlusConnJSONBean(stackBodyJsonObj, connectionList);

        StackBodyBean stackBodyDBBean = new StackBodyBean();
        stackBodyDBBean.setStackId(appId);
        stackBodyDBBean.setTemplateBody(stackBodyJsonObj.toString());
        stackBodyDao.update(stackBodyDBBean);

        LOGGER.debug("customAppAddVM: add vm successfully");
    }

    /**
     * Unregistering is registration with a null app ID. registerAppVmsHandler recognizes that
     * empty ID and tolerates VMs that IRM reports as missing.
     */
    private void unregisterCustomAppVMs(List<VMInstanceInfo> vmInfos, String userID) throws StackException {
        registerCustomAppVMs(vmInfos, userID, null);
    }

    /**
     * Sends one RegisterAppVmsRequst per VM, each holding a single instance ID. The first failure
     * throws, and the VMs after it are not processed.
     */
    private void registerCustomAppVMs(List<VMInstanceInfo> vmInfos, String userID, String appId) throws StackException {
        List<String> vmInstanceIds = new ArrayList<>();
        VMService vmService = (VMService) ServiceProxyFactory.lookup(VMService.class);
        RegisterAppVmsRequst registerReq = null;
        for (VMInstanceInfo vmInfo : vmInfos) {
            // The list is cleared at the start of each loop, so it holds only the current VM's ID
            // when the request is sent.
            vmInstanceIds.clear();

            vmInstanceIds.add(vmInfo.getVMInstanceID());

            registerReq = new RegisterAppVmsRequst();
            registerReq.setAppId(appId);
            registerReq.setUserId(userID);
            registerReq.setVmIds(vmInstanceIds);

            registerAppVmsHandler(vmService,registerReq);
        }
    }


    /**
     * Sends the request and maps an IRM ResourceOperationException code through convertIRMCode
     * with the "addApp" key and default 5100003. For an unregister (empty app ID), a mapped
     * 5602005 is only warned about. Every other case throws StackException with the mapped code.
     */
    private void registerAppVmsHandler(VMService vmService, RegisterAppVmsRequst registerReq)
            throws StackException
    {
        LOGGER.info("Enter registerAppVmsHandler, registerReq:{}", registerReq);
        try {
            vmService.registerAppVms(registerReq);
        } catch (ResourceOperationException e) {
            LOGGER.error("registerCustomAppVMs: register app vms failed. registerReq={}",
                    registerReq);
            LOGGER.error("registerCustomAppVMs: ResourceOperationException e", e);

            int iRetCode = ErrorCodeConvert.convertIRMCode("addApp", e.getCode(), 5100003);
            if(StringUtils.isEmpty(registerReq.getAppId()) && 5602005 == iRetCode)
            {
                LOGGER.warn("unRegisterCustomAppVMs, vm is not exit.");
            }
            else
            {
                throw new StackException(iRetCode);
            }
        }
    }

    /**
     * Creation counterpart of customAppAddVM. It starts networkMap empty, saves resources,
     * registers the VMs under stackID and inserts a new stack body holding only Connections and
     * Resources. An empty VM list throws 5100001.
     */
    private void saveCustomizeInfo(CreateCustomizeAppRequest request, String stackID)
            throws StackException {
        List<VMInstanceInfo> vmList = request.getVmList();
        if (vmList != null && !vmList.isEmpty()) {
            Map<String, VmInfo> vmMap = getAllVms(vmList, request.getUserID());
            Map<String, Integer> vmOrder = getVmOrder(vmList);

            List<ConnectionJSONBean> connectionList = new ArrayList<>();
            Map<String, Object> resourceMap = new HashMap<>();
            Map<String, String> networkMap = new HashMap<>();

            // 1. save info in db
            saveVMInfo(vmMap, networkMap, stackID, resourceMap, connectionList, vmOrder);

            // 2. register app 信息, 更新irm 的db表
            registerCustomAppVMs(vmList, request.getUserID(), stackID);

            LOGGER.info("saveCustomizeInfo, connections:{}, resources:{}", new Object[] {connectionList, resourceMap});

            // Note: 只初始化 Connection信息和Resource信息
            StackBodyJSONBean bodyJsonBean = new StackBodyJSONBean();
            bodyJsonBean.setConnections(connectionList);
            bodyJsonBean.setResources(new ResourceJSONBean(resourceMap));

            StackBodyBean bodyBean = new StackBodyBean();
            bodyBean.setStackId(stackID);
            bodyBean.setTemplateBody(JSONTransfer.transferStackBodyBeanToJSONStr(bodyJsonBean));

            StackTemplateBodyDaoImpl stackBodyDao = (StackTemplateBodyDaoImpl) DaoFactory
                    .getDaoObject(StackTemplateBodyDaoImpl.class);
            // This is an insert, not an update, because a new stack has no body row yet.
            stackBodyDao.insert(bodyBean);
        } else {
            LOGGER.error("saveCustomizeVmInfo error, vmInfo is null.");
            throw new StackException(5100001, "no vmInfo found.");
        }
    }

    private Map<String, VmInfo> getAllVms(List<VMInstanceInfo> vmList, String userID) throws StackException {
        // Null list entries are skipped. The returned map's keys are whatever queryVmLstInfoInIrm
        // uses, and saveVMInfo reads only its values.
        List<String> vmIDs = new ArrayList<>();
        for (VMInstanceInfo vm : vmList) {
            if (vm == null) {
                continue;
            }

            vmIDs.add(vm.getVMInstanceID());
        }

        Map<String, VmInfo> vmInfoList = null;
        try {
            // A query failure is raised to the caller. An empty answer gives an empty map.
            // saveVMInfo then saves no VMs, while registration still runs for the requested list.
            vmInfoList = VmInstanceMgt.queryVmLstInfoInIrm(vmIDs, userID, null);
        } catch (StackException e) {
            LOGGER.error("VmInstanceMgt.queryVmLstInfoInIrm error", e);
            throw e;
        }

        if (vmInfoList == null || vmInfoList.isEmpty()) {
            LOGGER.error("VmInstanceMgt.queryVmLstInfoInIrm error, return vminfo is null.");
            return new HashMap<>();
        }

        return vmInfoList;
    }

    private String generateNetworkName() {
        // The name is "Network_" followed by StringHelper.randomString(), so its uniqueness
        // depends on that helper.
        return new StringBuilder("Network_").append(StringHelper.randomString()).toString();
    }

    /**
     * Expects a non-null request. It requires vpcId, orgID, a valid name, a bounded description
     * and resourcePic, and applies the same per-VM rules as checkUpdateCustomAppTopoReq, including
     * start orders from 1 to 1024 inclusive.
     */
    private boolean checkCustomizeRequest(CreateCustomizeAppRequest request) {
        if (StringUtils.isEmpty(request.getVpcId())
                || StringUtils.isEmpty(request.getOrgID())) {
            LOGGER.error("checkCustomizeRequest error. vpcId or orgID empty");
            return false;
        }

        if (!StringHelper.isNameValid(request.getAppName())
                || StringHelper.isOutOfBound(request.getDescription(), 0, 1024)) {
            LOGGER.error("checkCustomizeRequest error. name, description or orgID is invalid.{}", request);
            return false;
        }

        if(StringUtils.isEmpty(request.getResourcePic())) {
            LOGGER.error("checkCustomizeRequest error. picture empty");
            return false;
        }

        List<VMInstanceInfo> vmList = request.getVmList();
        if (vmList == null || vmList.isEmpty()) {
            LOGGER.error("checkCustomizeRequest error. vmList is null or empty.");
            return false;
        }

        // 检查vm list 的合法性
        for (VMInstanceInfo e : vmList) {

            if (StringUtils.isEmpty(e.getVMRid())) {
                LOGGER.error("checkCustomizeRequest: custom app vm rid invalid. rid={}", e.getVMRid());
                return false;
            }

            if (StringUtils.isEmpty(e.getVmName()) || !StringHelper.isNameValid(e.getVmName())) {
                LOGGER.error("checkCustomizeRequest: custom app vm name invalid. name={}", e.getVmName());
                return false;
            }

            if (StringHelper.isOutOfBound(e.getVmDescription(), 0, 1024)) {
                LOGGER.error("checkCustomizeRequest: custom app vm desc invalid. desc={}", e.getVmDescription());
                return false;
            }

            if (e.getOrder() == null) {
                LOGGER.error("checkCustomizeRequest: custom app vm start order invalid. order={}", e.getOrder());
                return false;
            }

            if (e.getOrder() < 1 || e.getOrder() > 1024) {
                LOGGER.error("checkCustomizeRequest: custom app vm start order invalid. order={}", e.getOrder());
                return false;
            }
        }

        return true;
    }

    /**
     * Maps each VM's instance ID, as given in the request, to its start order. If an ID repeats,
     * the last order wins; example: [(v1,2),(v1,5)] gives {v1=5}.
     */
    private Map<String, Integer> getVmOrder(List<VMInstanceInfo> list) {
        if (list == null || list.isEmpty()) {
            LOGGER.warn("getVmOrder failed, no vmlist found");
            return new HashMap<>();
        }

        Map<String, Integer> order = new HashMap<>();
        for (VMInstanceInfo vm : list) {
            order.put(vm.getVMInstanceID(), vm.getOrder());
        }

        LOGGER.info("Leave getVmOrder. {}", order);
        return order;
    }

    /**
     * Registers the new stack as an IRM app, with the stack ID, name and description, and with the
     * requesting user as tenant. ResourceOperationException codes are mapped through
     * convertIRMCode. Any other exception becomes 5100003, and createCustomizeApp then marks the
     * stack CREATE_FAILED.
     */
    private void registerAppToIRM(String stackID, CreateCustomizeAppRequest request)
            throws StackException
    {
        AddAppRequest addAppRequest = new AddAppRequest();
        addAppRequest.setId(stackID);
        addAppRequest.setName(request.getAppName());
        addAppRequest.setDescription(request.getDescription());

        addAppRequest.setTenantID(request.getUserID());

        // The privilege ID is a fixed value that is sent unchanged with every registration.
        addAppRequest.setPrivilegeId("303001");

        try {
            RemoteInstFactory.getVMServiceInst().addApp(addAppRequest);
        } catch (ResourceOperationException e) {
            String retCode = e.getCode();
            LOGGER.error("Register Stack Info Failed! Irm errorCode is " + retCode, e);
            int iRetCode = ErrorCodeConvert.convertIRMCode("addApp", retCode, 5100003);
            throw new StackException(iRetCode, "Register App Info Failed!", e);
        } catch (Exception e) {
            LOGGER.error("Register Stack Info Failed! Request is {} ", request);
            LOGGER.error("Register Stack Info Failed!", e);
            throw new StackException(5100003, "Register App Info Exception!", e);
        }
    }




}
