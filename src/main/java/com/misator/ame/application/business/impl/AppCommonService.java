/*
 * Abstract base for instance services, holding shared DAOs, one ApplicationServiceCore and helpers
 * for operator lookup, search authorization and user details. getPreOperator lists the user IDs
 * bound to an instance. beforeSearch either authorizes the caller in each requested org, or
 * rewrites the request into a system-administrator query. getUserInfo fetches user details from
 * the internal user service and keeps them in a per-object cache keyed by user ID.
 */
package com.misator.ame.application.business.impl;

import com.misator.ame.application.business.impl.app.ApplicationServiceCore;
import com.misator.ame.application.repository.InstanceUserDaoImpl;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.application.repository.TaskDaoImpl;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.business.impl.SSPResponseMsgFactoryImpl;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.deployment.itfc.common.CheckRequest;
import com.misator.ame.deployment.itfc.stack.model.data.InstanceUserInfo;
import com.misator.ame.deployment.itfc.stack.model.data.UserInfo;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.types.OperatorType;
import com.misator.ame.deployment.itfc.user.model.UserInfoResponse;
import com.misator.ame.user.business.itfc.IGetUserInfo;
import com.misator.ame.user.itfc.IUserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * Manage the Instance
 * 
 */
public abstract class AppCommonService
{
    /**
     * log
     */
    private final AppLogger LOGGER = AppLogger.getInstance(AppCommonService.class);

    /**
     * instanceDao
     */
    public final StackDaoImpl instanceDao = (StackDaoImpl) DaoFactory.getDaoObject(StackDaoImpl.class);

    /**
     * instanceUserDao
     */
    public final InstanceUserDaoImpl instanceUserDao = (InstanceUserDaoImpl) DaoFactory
            .getDaoObject(InstanceUserDaoImpl.class);

    /**
     * taskDao
     */
    public final TaskDaoImpl taskDao = (TaskDaoImpl) DaoFactory.getDaoObject(TaskDaoImpl.class);

    /**
     * processor
     */
    public final ApplicationServiceCore processor = new ApplicationServiceCore();
    
    /**
     * userInforMap缓存UserId与用户信息，提高程序效率，避免羣投个单个访问数据库
     */
    private Map<String,UserInfo> userInforMap = new HashMap<String,UserInfo>();

    /**
     * Get operator ids by instance id
     * 
     * @param instanceID
     * @return ids of the operators
     */
    public List<String> getPreOperator(String instanceID)
    {
        List<InstanceUserInfo> instanceUserList = null;

        try
        {
            // Any DAO failure is rethrown as AMEException, with the cause kept only in the log.
            instanceUserList = instanceUserDao.getByInstanceId(instanceID);
        }
        catch (Exception e)
        {
            LOGGER.error("InstanceManager.getPreOperator: instanceUserDao.getByInstanceId failed. ",e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4840002",
                    "instanceUserDao.getByInstanceId failed."));
        }

        // Missing or empty bindings are an error. A list holding only null entries, however,
        // passes this check and yields an empty list.
        if (null != instanceUserList && !instanceUserList.isEmpty())
        {
            List<String> userList = new ArrayList<String>();
            for (InstanceUserInfo info : instanceUserList)
            {
                if (null == info)
                {
                    //if some id is null, ignor it.
                    continue;
                }

                // User IDs are added as they are, so null IDs and duplicates are kept.
                userList.add(info.getUserId());
            }
            return userList;
        }
        else
        {
            LOGGER.error("instanceUserDao.getByInstanceId: instanceUser is not exist.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820003",
                    "instanceUser is not exist."));
        }
    }
    
    /**
     * Call the authorization service prior to describe/search operation
     * 
     * @param request
     * @return
     */
    public DescribeServiceInstanceRequest beforeSearch(CheckRequest request)
    {
        if (null == request)
        {
            LOGGER.error("InstanceManager.beforeSearch: request is null.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4800001",
                    "request is null"));
        }

        // The argument must be a DescribeServiceInstanceRequest at run time; any other
        // CheckRequest type raises ClassCastException.
        DescribeServiceInstanceRequest instanceRequest = (DescribeServiceInstanceRequest) request;
        // authorization
        // If the query names orgs, user should be authorized in each of them one by one
        // If the query names no org, user's identity should be descriped by sysadmin
        List<String> orgIDList = instanceRequest.getOrgIDList();
        // Calling authorize interface to authorize
        IGetUserInfo iamService = null;
        try
        {
            // The user-info service is obtained before deciding whether it is needed, so a failure
            // here stops even searches that skip authorization.
            iamService = InternalServiceFactory.newService(IGetUserInfo.class);
        }
        catch (Exception e)
        {
            LOGGER.error("get interal service IGetUserInfo error.",e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4800000",
                    "request is null"));
        }

        // whether request need authorize
        if (!instanceRequest.isIfNeedAuthorize() || null == orgIDList || orgIDList.isEmpty())
        {
            // With authorization off or no org listed, the request itself is rewritten to a
            // system-administrator caller with user ID "1", replacing the caller's identity.
            instanceRequest.setUserType(OperatorType.SYSADMIN.getStringCode());
            instanceRequest.setUserID("1");
        }
        else
        {
            for (String orgID : orgIDList)
            {
                // Orgs are checked one at a time, in list order, against the same request object.
                iamService.authorizeInOrg(instanceRequest, orgID);
            }
        }
        // The returned object is the argument itself, possibly changed above.
        return instanceRequest;
    }

    /**
     * get user info by user id
     * 
     * @param userID
     * @return user info
     */
    public UserInfo getUserInfo(String userID)
    {
        UserInfo userInfo = new UserInfo();
        UserInfoResponse userInfoResponse = null;
        /**
         * userInforMap缓存UserId与用户信息，提高程序效率，避免羣投个单个访问数据库
         */
        if(!userInforMap.containsKey(userID))
        {
            IUserManager userMgt = null;

            try
            {
                // Failing to obtain the service returns null without caching, so the next call for
                // the same ID tries again.
                userMgt = InternalServiceFactory.newService(IUserManager.class);
            }
            catch (Exception e)
            {
                LOGGER.error("call internal service IUserManager error.",e);
                return null;
            }

            if (userMgt != null)
            {
                userInfoResponse = userMgt.getUserInfoByUserID(userID);
            }

            if (null != userInfoResponse && null != userInfoResponse.getUserList()
                    && userInfoResponse.getUserList().size() > 0)
            {
                // get userInfo
                UserInfo userInfoTemp = (UserInfo) userInfoResponse.getUserList().get(0);

                // return userInfo
                userInfo.setUserName(userInfoTemp.getUserName());
                userInfo.setUserDescribe(userInfoTemp.getUserDescribe());
                userInfo.setUserType(userInfoTemp.getUserType());
                // Only the name, description and type of the first user in the response are copied
                // into a new UserInfo, and only a successful lookup is cached. Later calls return
                // this same cached object, so changes a caller makes to it are seen by later
                // callers.
                userInforMap.put(userID, userInfo);
            }
            else
            {
                // A missing response or an empty user list returns null and is not cached.
                return null;
            }
        }
        else
        {
            userInfo = userInforMap.get(userID);
        }
        
        userInfo = userInfo == null ? new UserInfo() : userInfo;
        return userInfo;

    }

    /**
     * get the user infos of the administrators of the instance
     * 
     * @param instanceUserList
     * @param creator 
     * @param currentUser 
     * @param userType 
     * @return
     */
    public List<UserInfo> getServiceAdmin(List<InstanceUserInfo> instanceUserList, String creator,
            String currentUser, String userType)
    {
        //1.transform instanceUserList to list of users' ids:String, this list of userIds contains all users who can administrate the Instance
        List<String> userIds = this.transformInstanceUserToIdStrings(instanceUserList);
        
        //2.obtain the infos of the users in userIds
        List<UserInfo> userInforList = getUsersInfoFromIds(currentUser, userIds);
        return userInforList;
    }


    /**
     * @param instanceUserList
     */
    private List<String> transformInstanceUserToIdStrings(List<InstanceUserInfo> instanceUserList)
    {
        // IDs are copied in list order, keeping duplicates and null IDs. A null list or a null
        // element throws NullPointerException.
        List<String> userIdList = new ArrayList<String>();
        String userId = null;
        Iterator<InstanceUserInfo> it = instanceUserList.iterator();
        while(it.hasNext())
        {
           userId = it.next().getUserId();
           userIdList.add(userId);
        }
        
        return userIdList;
    }
    
    // user infos are not looked up here; always returns null
    private List<UserInfo> getUsersInfoFromIds(String currentUser, List<String> userIds)
    {
        return null;
    }
}
