/*
 * Implements user management as a prototype-scoped Spring service that validates arguments, hands
 * the work to the IAMImpl held in iamSource, logs at debug level and maps failures to AMEException
 * codes. Most methods reject null arguments with 4800001; authorize and the query methods rethrow
 * an AMEException from the source unchanged and wrap any other exception as 4810005 for
 * authorization or 4810006 for queries. Both authorization methods throw instead of returning
 * false, so a normal return is always true. The one-argument ID lookup builds its response
 * locally, getSrvAdmin reuses the type lookup, and the setter can replace the source.
 */
package com.misator.ame.user.service;

import com.misator.ame.common.exception.AMEException;
import com.misator.ame.deployment.itfc.stack.model.data.UserInfo;
import com.misator.ame.deployment.itfc.stack.model.types.OperatorType;
import com.misator.ame.deployment.itfc.user.model.UserInfoResponse;
import com.misator.ame.user.business.constants.AuthorizeType;
import com.misator.ame.user.business.impl.IAMImpl;
import com.misator.ame.user.business.impl.UserDataCached;
import com.misator.ame.user.business.itfc.IGetUserInfo;
import com.misator.ame.user.itfc.IUserManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.wcc.framework.log.AppLogger;

/**
 * 用户管理接口。
 *
 */
@Service
@Scope("prototype")
public class UserManagerImpl extends UserOperateService implements
        IUserManager {

    /**
     * 日志
     */
    private static final AppLogger LOGGER = AppLogger.getInstance
            (UserManagerImpl.class);


    /**
     * 日志换行符
     */
    private static final String NEWLINE = System.getProperty("line.separator");

    /**
     * 按ID查询时期望的用户数
     */
    private static final int USERDATA_SIZE_BYID = 1;

    /**
     * 是否启用用户数据缓存
     */
    private static final boolean USERDATACACHED = false;

    /**
     * 调用IAM接口实现类
     */
    private IAMImpl iamSource = new IAMImpl();

    /**
     * Checks userID and operation for null, while authorizeType is passed through unchecked; asks
     * the source, then turns a false answer into 4810001, so callers see either true or an
     * exception.
     */
    @Override
    public boolean authorize(String userID, String operation,
                             AuthorizeType authorizeType) {
        StringBuffer infoMsg = new StringBuffer();
        if ((null == operation) || (null == userID)) {
            infoMsg.append("authorize para error: ").append("operation=")
                    .append(operation).append(" userID=").append(userID);
            LOGGER.error(infoMsg.toString());
            // 4800001：参数非法
            throw new AMEException("4800001");
        }
        infoMsg.append("authorize: ").append("operation=").append(operation)
                .append(" userID=").append(userID);
        LOGGER.debug(infoMsg.toString());
        boolean result;
        try {
            // Called through the IGetUserInfo interface; with an AuthorizeType third argument this
            // resolves to that overload, not the organisation one.
            IGetUserInfo authorizeSource = this.iamSource;
            result = authorizeSource.authorize(userID, operation, authorizeType);
            // The buffer is shared by every message in this method, so it is cleared before each
            // new message to keep earlier text out of it.
            infoMsg.setLength(0);
            infoMsg.append(userID).append(" authorize result is: ")
                    .append(result);
            LOGGER.debug(infoMsg.toString());
        } catch (AMEException sspE) {
            // An AMEException from the source keeps its own code here; only other exceptions are
            // replaced by 4810005.
            LOGGER.error(sspE);
            throw sspE;
        } catch (Exception e) {
            LOGGER.error("authorize invoke error");
            // 4810005：调用iam接口错误
            throw new AMEException("4810005");
        }
        // This check sits after the try block, so its 4810001 is not caught by the generic handler
        // and rewrapped as 4810005.
        if (!result) {
            infoMsg.setLength(0);
            infoMsg.append("user:").append(userID).append(" operation")
                    .append(operation).append("authorize fail");
            LOGGER.error(infoMsg.toString());
            // 4810001：操作鉴权失败
            throw new AMEException("4810001");
        }
        return result;
    }

    /**
     * No null check runs here, and the single catch covers every Exception, so even an
     * AMEException from the source leaves as 4810005; a false answer, raised after the try,
     * becomes 4810007.
     */
    @Override
    public boolean authorizeInOrg(String userID, String operation, String orgID) {

        LOGGER.info("authorizeInOrg\uff1a user is {}, operationis {}, orgID is {}",
                new Object[]{userID, operation, orgID});
        boolean result = false;
        try {
            IAMImpl iamSource = this.iamSource;
            result = iamSource.authorize(userID, operation, orgID);
        } catch (Exception e) {
            LOGGER.error("authorize invoke error");
            // 4810005：调用iam接口错误
            throw new AMEException("4810005");
        }
        if (!result) {
            // 4810007：用户无操作权限
            throw new AMEException("4810007");
        }
        return result;
    }

    /**
     * Builds the response without calling the source or checking for null: one UserInfo whose ID
     * and name both equal userID, so "u1" gives a one-user list with ID "u1" and name "u1".
     */
    @Override
    public UserInfoResponse getUserInfoByUserID(String userID) {
        UserInfoResponse response = new UserInfoResponse();
        List<UserInfo> userInfos = new ArrayList<UserInfo>();
        UserInfo userInfo = new UserInfo();
        userInfo.setUserID(userID);
        userInfo.setUserName(userID);
        userInfos.add(userInfo);
        response.setUserList(userInfos);
        return response;
    }

    /**
     * Sends the type's string code to the source and stores the returned list as is, after null
     * checks on both arguments.
     */
    @Override
    public UserInfoResponse getUserInfoByType(String operatorID, OperatorType userType) {
        StringBuffer infoMsg = new StringBuffer();
        UserInfoResponse result = new UserInfoResponse();
        if ((null == operatorID) || (null == userType)) {
            infoMsg.append("getUserInfoByType para error: ").append("operatorID=")
                    .append(operatorID).append(" userType=").append(userType);
            LOGGER.error(infoMsg.toString());
            // 4800001：参数非法
            throw new AMEException("4800001");
        }
        infoMsg.setLength(0);
        infoMsg.append("getUserInfoByType: ").append("operatorID=")
                .append(operatorID).append("  userType=").append(userType);
        LOGGER.debug(infoMsg.toString());
        try {
            IGetUserInfo userSource = this.iamSource;
            List<UserInfo> userInfos;
            userInfos = userSource.getUserInfoByType(operatorID, userType.getStringCode());
            result.setUserList(userInfos);
            infoMsg.setLength(0);
            infoMsg.append("getUserInfoByType ").append(operatorID)
                    .append(" user data is: ").append(NEWLINE);
            // The logging loop walks the returned list, so a null list raises a
            // NullPointerException that the generic catch reports as 4810006.
            for (UserInfo user : userInfos) {
                infoMsg.append(user.getDataString()).append(NEWLINE);
            }
            LOGGER.debug(infoMsg.toString());
        } catch (AMEException sspE) {
            LOGGER.error(sspE);
            throw sspE;
        } catch (Exception e) {
            LOGGER.error("getUserInfoByType invoke error");
            // 4810006：调用查询用户接口错误
            throw new AMEException("4810006");
        }
        return result;
    }

    @Override
    public UserInfoResponse getUserInfoByUserID(String operatorID, String userID) {
        StringBuffer infoMsg = new StringBuffer();
        if ((null == operatorID) || (null == userID)) {
            infoMsg.append("getUserInfoByID para error: ").append("operatorID=")
                    .append(operatorID).append(" userID=").append(userID);
            LOGGER.error(infoMsg.toString());
            // 4800001：参数非法
            throw new AMEException("4800001");
        }
        infoMsg.append("getUserInfoByID: ").append("operatorID=")
                .append(operatorID).append(" userID=").append(userID);
        LOGGER.debug(infoMsg.toString());
        List<UserInfo> userInfos = null;
        try {
            IGetUserInfo userSource = this.iamSource;
            // Uses the cache path only when USERDATACACHED is true; with the constant set to
            // false, every call queries the source directly.
            if (USERDATACACHED) {
                userInfos = getCachedDataByID(userSource, operatorID, userID);
            } else {
                userInfos = userSource.getUserInfoByID(operatorID, userID);
            }
            // The response is built and logged inside the try, so a failure at this stage, such as
            // a null list reaching the loop below, is also mapped to 4810006.
            UserInfoResponse result = new UserInfoResponse();
            result.setUserList(userInfos);
            infoMsg.setLength(0);
            infoMsg.append("getUserInfoByUserID ").append(userID)
                    .append(" user data is:\n");
            for (UserInfo user : userInfos) {
                infoMsg.append(user.getDataString()).append(NEWLINE);
            }
            LOGGER.debug(infoMsg.toString());
            return result;
        } catch (AMEException sspE) {
            LOGGER.error(sspE);
            throw sspE;
        } catch (Exception e) {
            LOGGER.error("getUserInfoByID invoke error", e);
            // 4810006：调用查询用户接口错误
            throw new AMEException("4810006");
        }
    }

    /**
     * 按用户ID查询用户信息，优先从缓存读取，未命中时从数据源查询并写入缓存
     *
     * @param dataSource 用户数据源
     * @param operatorID 操作员ID
     * @param userID     要查询的用户ID
     * @return 用户信息列表，未查到时为空列表
     */
    private List<UserInfo> getCachedDataByID(IGetUserInfo dataSource, String operatorID, String userID) {
        StringBuffer infoMsg = new StringBuffer();
        UserDataCached cache = UserDataCached.getInstance();
        // A cache hit returns the stored user without calling the source.
        UserInfo userdata = cache.getUserDataByID(userID);
        if (null == userdata) {
            infoMsg.append("user:").append(userID)
                    .append(" user data need get from IAM");
            LOGGER.debug(infoMsg);
            List<UserInfo> sourceData = dataSource.getUserInfoByID(operatorID, userID);
            // Only a result of exactly one user is cached; a null, empty or multi-user result
            // leaves userdata null, so two matches for one ID give an empty list and nothing is
            // stored.
            if (null != sourceData && USERDATA_SIZE_BYID == sourceData.size()) {
                userdata = sourceData.get(0);
                // The entry is keyed by the user ID in the returned record, not by the requested
                // userID.
                cache.addUserDataByID(userdata.getUserID(), userdata);
            }
        } else {
            infoMsg.append("user:").append(userID)
                    .append(" user data  get from ssp cache:\n")
                    .append(userdata.getDataString());
            LOGGER.debug(infoMsg);
        }
        List<UserInfo> result = new LinkedList<UserInfo>();
        if (null != userdata) {
            result.add(userdata);
        }
        return result;
    }


    /**
     * Checks only operatorID, then delegates to getUserInfoByType with SRVADMIN, which repeats the
     * null check and applies the same logging and error mapping.
     */
    @Override
    public UserInfoResponse getSrvAdmin(String operatorID) {
        StringBuffer infoMsg = new StringBuffer();
        if ((null == operatorID)) {
            infoMsg.append("getSrvAdmin para error: ").append("operatorID=");
            LOGGER.error(infoMsg.toString());
            // 4800001：参数非法
            throw new AMEException("4800001");
        }
        infoMsg.append("getSrvAdmin: ").append("operatorID=")
                .append(operatorID);
        LOGGER.debug(infoMsg.toString());
        return getUserInfoByType(operatorID, OperatorType.SRVADMIN);
    }

    public IAMImpl getIamSource() {
        return iamSource;
    }

    /**
     * Replaces the source for every later call on this instance; since the bean is
     * prototype-scoped, each instance holds its own source.
     */
    public void setIamSource(IAMImpl iamSource) {
        this.iamSource = iamSource;
    }

    /**
     * Follows the ID lookup without a cache branch: a null operatorID gives 4800001, an
     * AMEException from the source passes through, and any other failure becomes 4810006,
     * including a null list reaching the logging loop.
     */
    @Override
    public UserInfoResponse getAllUserInfo(String operatorID) {
        StringBuffer infoMsg = new StringBuffer();
        if (null == operatorID) {
            infoMsg.append("getAllUserInfo para error: operatorID is null");
            LOGGER.error(infoMsg.toString());
            // 4800001：参数非法
            throw new AMEException("4800001");
        }
        infoMsg.append("getAllUserInfo: ").append("operatorID=")
                .append(operatorID);
        LOGGER.debug(infoMsg.toString());
        List<UserInfo> userInfos = null;
        try {
            IGetUserInfo userSource = this.iamSource;
            userInfos = userSource.getAllUserInfo(operatorID);
            UserInfoResponse result = new UserInfoResponse();
            result.setUserList(userInfos);
            infoMsg.setLength(0);
            infoMsg.append("getAllUserInfo ").append(operatorID)
                    .append(" user data is:\n");
            for (UserInfo user : userInfos) {
                infoMsg.append(user.getDataString()).append(NEWLINE);
            }
            LOGGER.debug(infoMsg.toString());
            return result;
        } catch (AMEException sspE) {
            LOGGER.error(sspE);
            throw sspE;
        } catch (Exception e) {
            LOGGER.error("getAllUserInfo invoke error", e);
            // 4810006：调用查询用户接口错误
            throw new AMEException("4810006");
        }
    }

}
