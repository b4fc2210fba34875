/*
 * Handles user-level operations on applications: listing a user's instances, removing a user's
 * resources across organizations, and handing an application over to another user. Each public
 * method checks its input, rejecting bad input with response code 4800001, and delegates storage
 * work to a per-instance UserServiceInstanceOperateImpl. A transfer also calls the remote scaling
 * service and moves the VMs, then the scaling group, then the stack owner, in that order.
 */
package com.misator.ame.application.business.impl;

import com.misator.ame.common.business.impl.SSPResponseMsgFactoryImpl;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.common.response.Response;
import com.misator.ame.deployment.itfc.stack.model.request.DeleteUserRequest;
import com.misator.ame.deployment.itfc.stack.model.request.TransferApplicationRequest;
import com.misator.ame.deployment.itfc.stack.model.response.DeleteUserResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeUserInstanceResponse;
import com.misator.ame.scaling.itfc.request.TransferSGUserRequest;
import com.misator.ame.scaling.itfc.response.TransferSGUserResponse;
import com.misator.ame.software.business.impl.RemoteInstFactory;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.wcc.framework.log.AppLogger;

/**
 * userOperateImpl
 */
public class UserOperateImpl {
    /**
     * 日志对象
     */
    private static final AppLogger LOGGER = AppLogger.getInstance(UserOperateImpl.class);

    /**
     * UserServiceInstanceOperateImpl
     */
    private UserServiceInstanceOperateImpl userServiceInstanceOperateImpl = new UserServiceInstanceOperateImpl();

    /**
     * 查询用户应用实例
     * getUserInstance
     * @param userID userID 用户ID
     * @return DescribeUserInstanceResponse 用户信息响应
     */
    public DescribeUserInstanceResponse getUserInstance(String userID) {
        LOGGER.info("getUserInstance, userID:" + userID);
        // 参数校验
        if (StringUtils.isEmpty(userID)) {
            LOGGER.error("userID error, should not be null or empty string");
            throw new AMEException(SSPResponseMsgFactoryImpl
                    .getResponseMessage("4800001"));
        }
        DescribeUserInstanceResponse response = null;
        try {
            // 查询用户应用实例实现
            response = userServiceInstanceOperateImpl.getUserInstance(userID);
            return response;
        } catch (HibernateException e) {
            LOGGER.error("getUserInstance error, userID is {}", userID);
            LOGGER.error("get user instance DB error", e);
            throw new AMEException(SSPResponseMsgFactoryImpl
                    .getResponseMessage("4840006"));
        } catch (Exception e) {
            LOGGER.error("getUserInstance error, userID is {}", userID);
            LOGGER.error("get user instance error", e);
            throw new AMEException(SSPResponseMsgFactoryImpl
                    .getResponseMessage("4820003"));
        }
    }

    /**
     * 删除用户对应的资源
     * deleteUser
     * @param request request 请求
     * @return DeleteUserResponse 删除用户响应
     */
    public DeleteUserResponse deleteUser(DeleteUserRequest request) {
        LOGGER.debug("Enter deleteUser request is :{}", request);
        // 参数异常处理
        if (null == request || null == request.getOrgIds() || StringUtils.isEmpty(request.getDeleteUserId())) {
            LOGGER.error("request or request.getOrgIds() or request.getDeleteUserId() "
                    + "should not be null or empty string");
            throw new AMEException(SSPResponseMsgFactoryImpl
                    .getResponseMessage("4800001"));
        }
        // 删除用户
        userServiceInstanceOperateImpl.deleteUser(request.getDeleteUserId(), request.getOrgIds());
        // The response is returned empty; success is signalled by returning without an exception.
        DeleteUserResponse response = new DeleteUserResponse();

        LOGGER.debug("Leave deleteUser response is :{}", response);
        return response;
    }

    /**
     * 转让应用
     * transferApplication
     * @param request request 请求
     * @return response 实体对象
     */
    public Response transferApplication(TransferApplicationRequest request) {
        LOGGER.debug("Enter transferApplication request is :{}", request);
        // 参数异常处理
        if (null == request || StringUtils.isEmpty(request.getInstanceNum())
                || StringUtils.isEmpty(request.getTransferUserId())) {
            LOGGER.error("request or request.getStackId() or request.getTransferUserId() "
                    + "should not be null or empty string");
            throw new AMEException(SSPResponseMsgFactoryImpl
                    .getResponseMessage("4800001"));
        }
        String stackId = request.getInstanceNum();
        String desUserId = request.getTransferUserId();
        // The source user is the requesting user. It is used both to find the stack's VMs and as
        // the current owner when switching them.
        String srcUserId = request.getUserID();
        // 转让VM
        List<String> vmIds = userServiceInstanceOperateImpl.getVmInstanceIdsByStack(stackId, srcUserId);
        // With a null or empty VM list the VM step is skipped, and the transfer continues with the
        // scaling group.
        if (null != vmIds && !vmIds.isEmpty()) {
            userServiceInstanceOperateImpl.switchVmUser(srcUserId, desUserId, vmIds);
        }

        // 转让伸缩组
        TransferSGUserRequest transferSGUserRequest = new TransferSGUserRequest(stackId, desUserId);
        // The steps run one after another with no rollback. If the scaling group transfer fails
        // here, the VMs switched above keep the new owner and the stack owner is not changed.
        TransferSGUserResponse transferSGUserResp =
                RemoteInstFactory.getScalingInst().transferSGUser(transferSGUserRequest);
        if (null == transferSGUserResp) {
            LOGGER.error("transferSGUser return null.");
            throw new AMEException(SSPResponseMsgFactoryImpl
                    .getResponseMessage("4800000"));
        }
        int ret = 0;
        // A result of 0 is success; a null response or any other result is reported as 4800000.
        if (ret != transferSGUserResp.getResult()) {
            LOGGER.error("transferSGUserResp.getResult(): {} is not success.", transferSGUserResp.getResult());
            throw new AMEException(SSPResponseMsgFactoryImpl
                    .getResponseMessage("4800000"));
        }
        // 转让Stack
        userServiceInstanceOperateImpl.transferUserId(stackId, desUserId);

        Response response = new Response();
        LOGGER.debug("Leave transferApplication response is :{}", response);
        return response;
    }

}
