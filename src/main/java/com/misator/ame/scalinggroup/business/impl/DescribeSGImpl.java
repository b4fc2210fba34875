/*
 * Turns the scaling groups of one stack into stack resource records. getResourceByKey loads the
 * stack by ID and asks the remote scaling service for the groups that match the stack, group ID
 * and resource key. It then passes the returned group list to convertToResourceInfo, which builds
 * one StackResourceInfo per group, combining each group's status with the stack's own status and
 * attaching parsed error codes and messages. Failures come back as a null result rather than an
 * exception.
 */
package com.misator.ame.scalinggroup.business.impl;

import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.scaling.itfc.model.ScalingGroupBasicInfo;
import com.misator.ame.scaling.itfc.request.GetScalingGroupInfoRequest;
import com.misator.ame.scaling.itfc.response.GetScalingGroupInfoResponse;
import com.misator.ame.software.business.impl.RemoteInstFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;

public class DescribeSGImpl {

    private final AppLogger LOGGER = AppLogger.getInstance(DescribeSGImpl.class);

    /**
     * get specify ScalingGroup(by key and resourceID)
     * 
     * @throws StackException
     */
    public List<StackResourceInfo> getResourceByKey(String stackID, String resourceID, String resourceKey)
            throws StackException {
        LOGGER.debug("Enter getResourceByKey. stackID : {}, resourceID : {}, key : {}", new Object[] {stackID,
                resourceID, resourceKey});

        if (StringHelper.isNullOrEmpty(stackID))
            LOGGER.error("getResourceByKey error, stackID({}) or resourceKey({}) is null or empty", new Object[] {
                    stackID, resourceKey});

        StackDaoImpl stackDaoImpl = new StackDaoImpl();
        // The stack record is needed for two things: to confirm the stack exists, and to supply
        // the stack status and ID that are copied onto every converted resource. Without it the
        // method returns null.
        StackInfo stackInfo = stackDaoImpl.selectByStackID(stackID);
        if (null == stackInfo) {
            LOGGER.error("StackDaoImpl.selectByStackID error, return stackInfo is null");
            return null;
        }

        GetScalingGroupInfoRequest request = new GetScalingGroupInfoRequest("1", "admin");
        request.setAppId(stackID);
        request.setGroupId(resourceID);
        request.setResourceKey(resourceKey);

        GetScalingGroupInfoResponse response = null;
        // Null means the lookup failed: a thrown call, a null response or a non-zero result all
        // return null. A successful call with no group list returns an empty list instead, so
        // callers can tell failure apart from there being no groups.
        try {
            response = RemoteInstFactory.getScalingInst().getScalingGroupInfo(request);
        } catch (Exception e) {
            LOGGER.error("getResourceByKey [] call IScaling.getScalingGroupInfo error", e);
            return null;
        }
        if (null == response) {
            LOGGER.error("IScaling.getScalingGroupInfo error, return response is null");
            return null;
        }
        if (0 != response.getResult()) {
            LOGGER.error("IScaling.getScalingGroupInfo failed, response : {}", response);
            return null;
        }
        if (null == response.getScalingGroupList()) {
            return Collections.emptyList();
        }

        return convertToResourceInfo(stackInfo, response.getScalingGroupList());
    }

    /**
     * convert scalinginfo to resource info
     */
    private List<StackResourceInfo> convertToResourceInfo(StackInfo info, List<ScalingGroupBasicInfo> scalingList) {
        // One output entry is added per input group, in input order. The resource type is always
        // "GM::ScalingGroup", and the status comes from the group's resource status read against
        // the stack status string.
        List<StackResourceInfo> list = new ArrayList<StackResourceInfo>();
        StackResourceInfo resource = null;

        for (ScalingGroupBasicInfo scalingInfo : scalingList) {
            resource = new StackResourceInfo(scalingInfo.getGroupName(), scalingInfo.getGroupId(), StackResourceStatus
                    .getStatusEnum(scalingInfo.getResourceStatus(), info.getStackStatus().toString()),
                    "GM::ScalingGroup", scalingInfo.getCreateBeginTime(), scalingInfo.getCreateEndTime());
            resource.setStackID(info.getStackID());

            // The error code is set on every resource, with 0 as the fallback; the branch below
            // sets 5100003 for a code that is not a number, and adds a reason message.
            resource.setStackStatusErrorCode(StringHelper.parseIntFromString(scalingInfo.getErrorCode(),
                    0));

            String strErrorCode = scalingInfo.getErrorCode();
            // Null, empty and "0" mean no error, which keeps the code set above and adds no
            // reason. Any other value sets the code again, so "abc" becomes 5100003 instead of 0,
            // and it looks up a message built from that code and the group's message parameters.
            if (!StringUtils.isEmpty(strErrorCode) && !"0".equals(strErrorCode)) {
                int errorCode = StringHelper.parseIntFromString(strErrorCode, 5100003);

                resource.setStackStatusErrorCode(errorCode);

                Map<String, String> msg = ErrorMsgHelper.getErrorMsg(
                        errorCode,
                        ErrorMsgHelper.parseMsgParamString(scalingInfo.getErrorMessageParameters()));
                resource.setResourceStatusReason(msg);
            }

            list.add(resource);
        }

        return list;
    }

}
