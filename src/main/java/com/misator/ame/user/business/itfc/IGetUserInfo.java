/*
 * Declares a user data source: permission checks for a user and operation, either by AuthorizeType
 * or within an organisation ID, lookups returning UserInfo lists by ID, type or for everyone, and
 * an organisation check on a CheckRequest.
 */
package com.misator.ame.user.business.itfc;

import com.misator.ame.deployment.itfc.common.CheckRequest;
import com.misator.ame.deployment.itfc.stack.model.data.UserInfo;
import com.misator.ame.user.business.constants.AuthorizeType;

import java.util.List;

public interface IGetUserInfo {

    boolean authorize(String userID, String operation, AuthorizeType authorizeType);

    boolean authorize(String userID, String operation, String orgID);

    List<UserInfo> getUserInfoByID(String operatorID, String userID);

    List<UserInfo> getUserInfoByType(String operatorID, String userType);

    List<UserInfo> getAllUserInfo(String operatorID);

    void authorizeInOrg(CheckRequest req, String orgCode);


}
