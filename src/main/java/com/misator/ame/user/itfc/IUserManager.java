package com.misator.ame.user.itfc;

import com.misator.ame.deployment.itfc.stack.model.types.OperatorType;
import com.misator.ame.deployment.itfc.user.IUserOperate;
import com.misator.ame.deployment.itfc.user.model.UserInfoResponse;
import com.misator.ame.user.business.constants.AuthorizeType;

/**
 * Extends IUserOperate. UserManagerImpl inherits those operations from UserOperateService.
 */
public interface IUserManager extends IUserOperate {

    /**
     * 判断用户是否具备某个操作的权限
     *
     * @param userID      用户ID
     * @param operation   具体操作
     * @param authorizeTy @see AuthorizeType
     * @return true鉴权通过。
     */
    boolean authorize(String userID, String operation, AuthorizeType authorizeTy);

    /**
     * 指定用户在组织内是否具备某个操作的权限
     *
     * @param userID    用户ID
     * @param operation 具体操作
     * @param orgID     组织ID
     * @return TRUE-有权限
     */
    boolean authorizeInOrg(String userID, String operation, String orgID);

    /**
     * 查询用户的信息
     *
     * @param userID 用户ID
     * @return 用户列表响应数据
     */
    UserInfoResponse getUserInfoByUserID(String userID);

    /**
     * 查询用户的信息
     *
     * @param operatorID 操作员ID
     * @param userID     要查询的用户ID
     * @return 用户列表响应数据
     */
    UserInfoResponse getUserInfoByUserID(String operatorID, String userID);

    /**
     * 按用户类型查询用户的信息
     *
     * @param operatorID 操作员ID
     * @param userType   用户类型
     * @return 用户信息dto
     */
    UserInfoResponse getUserInfoByType(String operatorID, OperatorType userType);

    /**
     * 查询服务管理员用户的信息
     *
     * @param operatorID 操作员ID
     * @return 用户信息dto
     */
    UserInfoResponse getSrvAdmin(String operatorID);

    /**
     * caller is the operator ID that the lookup runs as. UserManagerImpl rejects null with
     * 4800001.
     */
    UserInfoResponse getAllUserInfo(String caller);



}
