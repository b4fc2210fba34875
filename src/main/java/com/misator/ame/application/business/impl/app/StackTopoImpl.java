/*
 * Builds the logical-topology response for a stack. getStackTemplateBody validates the request,
 * queries and updates the app topology through AppTopoImpl, passes the result through
 * CustomizeApplicationService, and stores it in the response, compressed when CompressHelp says
 * so. getVmInstanceStatus then counts the VM resources and their statuses from the uncompressed
 * JSON, and those counts fill the response's VM totals.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.impl.CustomizeApplicationService;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.CompressHelp;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.request.GetStackTemplateBodyRequest;
import com.misator.ame.deployment.itfc.stack.model.response.GetStackTemplateBodyResponse;
import com.misator.ame.user.business.model.UserInfo;
import com.misator.extern.irm.rpool.vm.model.VmStatus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.wcc.framework.log.AppLogger;

/**
 * Service implement of get stack template body in compress or not. <br>
 */
public class StackTopoImpl extends StackCommonOperate {

    private final AppLogger LOGGER = AppLogger.getInstance(StackTopoImpl.class);

    /**
     * The four names below are keys of the count map returned by getVmInstanceStatus. They are
     * used only inside this class.
     */
    private final String TOTAL_VM_NUM = "totalVms";

    private final String RUNNING_VM_NUM = "runningVms";

    private final String STOPPED_VM_NUM = "stoppedVms";

    private final String RESUMING_VM_NUM = "resumingVms";

    /**
     * 通过stack id获取stack逻辑拓扑模板. <br>
     * 
     * User case : 获取Stack逻辑拓扑
	 *  <br>
     *                  
     * @param request request for {@link GetStackTemplateBodyRequest}
     * @return response for {@link GetStackTemplateBodyResponse} <br>
     */
    public GetStackTemplateBodyResponse getStackTemplateBody(GetStackTemplateBodyRequest request) {

        GetStackTemplateBodyResponse rsp = new GetStackTemplateBodyResponse();
        // request.check decides validity; any failure is reported as 5100001.
        if (null == request || !request.check()) {
            LOGGER.error("StopStackRequest is null or stackID or userID is invalid");
            setResponse(rsp, 5100001);
            return rsp;
        }

        // Get stack Info:
        String stackId = request.getStackID();
        String userID = request.getUserID();
        String userRole = request.getUserRole();
        StackEnvironment stackEnv = new StackEnvironment();
        UserInfo userInfo = new UserInfo(userID, userRole);
        stackEnv.setUserInfo(userInfo);
        stackEnv.setStackId(stackId);

        AppTopoImpl topoImpl = new AppTopoImpl();
        String templateBody = null;
        try {
            // The true flag is passed to queryAndUpdateAppTopo, and its result is then refreshed
            // for custom applications before use.
            templateBody = topoImpl.queryAndUpdateAppTopo(stackEnv, true);
            templateBody = new CustomizeApplicationService().refreshTopoAfterUpdateCustomApp(stackId, userID, templateBody);
        } catch (StackException e) {
            LOGGER.error("query App Topo failed.", e);
            setResponse(rsp, e.getErrorCode());
            return rsp;
        }

        rsp.setTemplateBody(templateBody);
        // The raw body is set first and replaced with its compressed form only when needed, in
        // which case the compress flag marks the difference for the caller.
        if (CompressHelp.isNeedCompress(templateBody)) {
            rsp.setTemplateBody(CompressHelp.compressString(templateBody));
            rsp.setCompress(true);
        }
        else {
            rsp.setTemplateBody(templateBody);
        }

        // Get Vm instances status information:
        Map<String, Integer> vmStatusNum = getVmInstanceStatus(templateBody);
        // A null map means the template could not be read; the response returned with 5102721
        // still holds the template body set above.
        if (null == vmStatusNum) {
            LOGGER.error("query VmInstanceStatus Info failed.");
            setResponse(rsp, 5102721);
            return rsp;
        }

        // set response
        rsp.setTotalVms(vmStatusNum.get(TOTAL_VM_NUM));
        rsp.setRunningVms(vmStatusNum.get(RUNNING_VM_NUM));
        rsp.setStoppedVms(vmStatusNum.get(STOPPED_VM_NUM));
        rsp.setResumingVms(vmStatusNum.get(RESUMING_VM_NUM));

        // Success is set only after all four counts are in place.
        setResponse(rsp, 0);

        LOGGER.info("Leave getStackTemplateBody, response = {}", rsp);
        return rsp;
    }

    /**
     * get vm instance status, including total vm numbers, running vm numbres, stopped vm numbers and resuming vm
     * numbers by template body
     * 
     * @param templateBody template body in JSON
     * @return <code>Map<String, Integer></code>
     */
    private Map<String, Integer> getVmInstanceStatus(String templateBody) {
        LOGGER.debug("Enter getVmInstanceStatus() !");
        // A null or empty body returns null and so becomes error 5102721 in the caller.
        if (StringHelper.isNullOrEmpty(templateBody)) {
            LOGGER.error("getVmInstanceStatus error, templatebody is null.");
            return null;
        }

        JSONObject templateJson = null;
        try {
            // A body that parses to a JSON array rather than an object fails the cast, and that is
            // reported the same way as unparsable text.
            templateJson = (JSONObject) JSONSerializer.toJSON(templateBody);
        } catch (JSONException e) {
            LOGGER.error("Invalid template {}", templateBody);
            return null;
        } catch (ClassCastException e) {
            LOGGER.error("Invalid template, ClassCastException", templateBody);
            return null;
        }

        // Only the top-level Resources object is inspected; a template without it yields no counts
        // at all.
        JSONObject resources = templateJson.optJSONObject("Resources");
        if (null == resources) {
            LOGGER.error("get Resources from templateJson failed !");
            return null;
        }

        int totalVms = 0;
        int runningVms = 0;
        int stoppedVms = 0;
        int resumingVms = 0;
        Iterator<String> itr = resources.keys();
        JSONObject resource = null;
        String resourceKey = null;
        String resourceType = null;
        String status = null;
        while (itr.hasNext()) {
            resourceKey = itr.next();
            resource = resources.optJSONObject(resourceKey);
            // One non-object entry under Resources makes the whole count fail, rather than being
            // skipped.
            if (null == resource) {
                LOGGER.error("get resource by resourceKey failed !");
                return null;
            }

            resourceType = resource.optString("Type");

            // 根据Type判断当前资源是否是VM:
            if ("GM::Instance".equals(resourceType)) {
                totalVms++;

                // 根据Status确定Vm的不同状态:
                status = resource.optString("Status");
                // The status checks are independent, and a VM with any other status counts only
                // toward the total. For example, three instances that are running, stopped and in
                // some other status give total 3, running 1, stopped 1 and resuming 0.
                if ((VmStatus.running.toString()).equals(status)) {
                    runningVms++;
                }
                if ((VmStatus.stopped.toString()).equals(status)) {
                    stoppedVms++;
                }
                if ((VmStatus.fault_resuming.toString()).equals(status)) {
                    resumingVms++;
                }

            }
        }

        // The map always holds all four keys, so the unboxing in getStackTemplateBody does not see
        // nulls.
        Map<String, Integer> result = new HashMap<String, Integer>();

        result.put(TOTAL_VM_NUM, totalVms);
        result.put(RUNNING_VM_NUM, runningVms);
        result.put(STOPPED_VM_NUM, stoppedVms);
        result.put(RESUMING_VM_NUM, resumingVms);

        LOGGER.debug("Leave getVmInstanceStatus(), result is :{}", result);
        return result;
    }

}
