/*
 * Implements the user lookup and permission-check interface; authorizeInOrg is the path that
 * reaches the user manager service. authorizeInOrg chooses an organisation-level or a domain-level
 * check from the orgID and calls the matching IUserManager method. It then fetches the user's
 * record and stores its user type on the CheckRequest. The IUserManager proxy is looked up once
 * per instance at construction and is shared by both check paths. The authorize overloads and
 * user-info getters log their inputs and return results produced inside this class, without
 * calling the manager.
 */
package com.misator.ame.user.business.impl;

import com.misator.ame.common.business.impl.SSPResponseMsgFactoryImpl;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.deployment.itfc.common.CheckRequest;
import com.misator.ame.deployment.itfc.stack.model.data.UserInfo;
import com.misator.ame.deployment.itfc.user.model.UserInfoResponse;
import com.misator.ame.user.business.constants.AuthorizeType;
import com.misator.ame.user.business.constants.GetUserDataType;
import com.misator.ame.user.business.constants.IAMAuthorizeCode;
import com.misator.ame.user.business.itfc.IGetUserInfo;
import com.misator.ame.user.itfc.IUserManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;

@Service
public class IAMImpl implements IGetUserInfo
{
    
    // 日志对象
    private static final AppLogger LOGGER =
        AppLogger.getInstance(IAMImpl.class);
    
    /**
     * Resolved through ServiceProxyFactory during field initialisation, so it stays fixed for the
     * life of this bean and is used by both userManagerCommon overloads.
     */
    IUserManager userManager= ServiceProxyFactory.lookup(IUserManager.class);
    
    private static final int MAX_AUTHORIZE_NUM = 1;
    
    private static final String GETUSERINFO_SUC = "0";
    
    private static final int MAX_AUTHORIZE_POS = 0;
    
    /**
     * 检查用户是否有某个操作的权限
     * @param userID 用户ID
     * @param operation 用户特权
     * @param authorizeType AuthorizeType
     * @return 授权结果
     */
    @Override
    public boolean authorize(final String userID, final String operation,
        final AuthorizeType authorizeType)
    {
        StringBuffer infoMsg = new StringBuffer();
        infoMsg.append("authorize: ")
            .append("operation=")
            .append(operation)
            .append(" userID=")
            .append(userID);
        // Operation and user are logged at info level on every call.
        LOGGER.info(infoMsg.toString());
        boolean bRest = false;
        IAMAuthorizeCode iamcode = null;
        return bRest;
        
    }
    
    /**
     * 检查用户是否有某个操作的权限
     * @param userID 用户ID
     * @param operation 用户特权
     * @param orgID 用户组ID
     * @return 授权结果
     */
    @Override
    public boolean authorize(final String userID, final String operation,
        final String orgID)
    {
        
        StringBuffer infoMsg = new StringBuffer();
        infoMsg.append("authorize: ")
            .append(" userID=")
            .append(userID)
            .append("operation=")
            .append(operation)
            .append("orgID=")
            .append(orgID);
        // Parameters are logged before validation, so rejected calls still leave a record.
        LOGGER.info(infoMsg.toString());
        // 参数校验
        if (StringUtils.isEmpty(userID) || StringUtils.isEmpty(operation)
            || StringUtils.isEmpty(orgID))
        {
            // All three arguments must be non-empty; commons-lang isEmpty treats null and an empty
            // string alike, and the AMEException is thrown right after this log line.
            LOGGER.error("authorize): parameter error.");
            throw new AMEException("4800001");
        }
        boolean bRest = false;
        IAMAuthorizeCode iamcode = null;
        // Clears the same buffer and reuses it for the result message instead of allocating
        // another one.
        infoMsg.setLength(0);
        infoMsg.append(userID)
            .append(" authorize result is: ")
            .append(bRest);
        LOGGER.debug(infoMsg.toString());
        return bRest;
    }
    
    /**
     * 根据用户ID获取指定的用户
     * @param operatorID 操作者ID
     * @param userID 被操作查询的用户id
     * @return 返回 List<UserInfo>
     */
    @Override
    public List<UserInfo> getUserInfoByID(final String operatorID,
        final String userID)
    {
        StringBuffer infoMsg = new StringBuffer();
        infoMsg.append("getUserInfoByID: ")
            .append("operatorID=")
            .append(operatorID)
            .append(" userID=")
            .append(userID);
        LOGGER.debug(infoMsg.toString());
        // Shares getUserInfo with the by-type and all-users paths; the type constant picks the
        // filter, and userID is passed as the filter value.
        return getUserInfo(GetUserDataType.BYID, operatorID, userID);
        
    }
    
    /**
     * 根据用户类型获取相关用户信息
     * @param operatorID 操作者ID
     * @param userType 用户类型
     * @return List<UserInfo>
     */
    @Override
    public List<UserInfo> getUserInfoByType(final String operatorID,
        final String userType)
    {
        StringBuffer infoMsg = new StringBuffer();
        infoMsg.append("getUserInfoByType: ")
            .append("operatorID=")
            .append(operatorID)
            .append("  userType=")
            .append(userType);
        LOGGER.debug(infoMsg.toString());
        // Here the filter value is the user type string.
        return getUserInfo(GetUserDataType.BYTYPE, operatorID, userType);
        
    }
    
    /**
     * 根据操作者名称或类型获得userInfo
     * @param type GetUserDataType 根据什么获取
     * @param operatorID String 操作者的名称
     * @param param String 获取的参数
     * @return List<userInfo> 符合条件的用户列表
     */
    private List<UserInfo> getUserInfo(final GetUserDataType type,
        final String operatorID, final String param)
    {
        List<UserInfo> result = null;
        return result;
    }
    
    /**
     * 根据用户名查询指定用户
     * @param nameCondition 用户名查询条件
     * @return 符合条件的用户ID列表
     */
    public List<String> queryUsersByName(final String nameCondition)
    {
        List<String> result = new ArrayList<String>();
        return result;
    }
    
    /**
     * 获取当前操作用户能看到的所有用户
     * @param operatorID 操作者ID
     * @return UserInfo列表
     */
    @Override
    public List<UserInfo> getAllUserInfo(final String operatorID)
    {
        StringBuffer infoMsg = new StringBuffer();
        infoMsg.append("getAllUserInfo: ")
            .append("operatorID=")
            .append(operatorID);
        LOGGER.debug(infoMsg.toString());
        
        // No filter value applies to ALL, so null is passed.
        return getUserInfo(GetUserDataType.ALL, operatorID, null);
    }

    @Override
    public void authorizeInOrg(CheckRequest request, String orgID)
    {  
        // A non-empty orgID other than the literal SystemCatalog goes to the organisation check;
        // null, empty or SystemCatalog falls back to a domain-level check. Example: 'org7' gives
        // an organisation check, and 'SystemCatalog' gives a DOMAIN check.
        if(StringUtils.isNotEmpty(orgID) && !"SystemCatalog".equals(orgID))
        {
            userManagerCommon( request,  orgID);
        }
        else
        {
            userManagerCommon( request,  AuthorizeType.DOMAIN);  
        }
     }
    private void  userManagerCommon(CheckRequest request, final String orgID)
	{
		// The manager call's return value is not used; the user type lookup runs only once this
		// call returns normally.
		userManager.authorizeInOrg(request.getUserID(),
				request.getOperationId(),
				orgID);
		// The user type comes from the first entry in the returned list; a null response or an
		// empty list is treated as failure.
		UserInfoResponse userInfoResponse=userManager.getUserInfoByUserID(request.getUserID());
		if(null !=userInfoResponse && !userInfoResponse.getUserList().isEmpty())
		{
			request.setUserType(userInfoResponse.getUserList().get(0).getUserType().getStringCode());
		}
		else
		{
			// The exception message is built by SSPResponseMsgFactoryImpl from the code and the
			// default text.
			throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4810003", "getUserType failed"));
		}
	}

     /**
      * Same flow as the organisation overload, except that the permission check is made at the
      * given scope instead of for an org ID; Java picks this overload when the second argument is
      * an AuthorizeType.
      */
     protected void  userManagerCommon(CheckRequest request, final AuthorizeType authorizeType)
 	{
 		userManager.authorize(request.getUserID(),
 				request.getOperationId(),
 				authorizeType);
 		UserInfoResponse userInfoResponse=userManager.getUserInfoByUserID(request.getUserID());
 		if(null !=userInfoResponse && !userInfoResponse.getUserList().isEmpty())
 		{
 			// Stores the type's string code on the request, so it is present only after both the
 			// check and the lookup have succeeded.
 			request.setUserType(userInfoResponse.getUserList().get(0).getUserType().getStringCode());
 		}
 		else
 		{
 			throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4810003", "getUserType failed"));
 		}
 	}

       
     
}
