/*
 * Records and finalizes application-level operation log entries for create, start/stop, modify and
 * delete, all through one shared AppLogManager. A record method first writes an entry with
 * PROCESSING status. Some record methods return the new entry's index. An update method later
 * moves the entry to SUCCESS or FAILED. It uses either a known index or the first log entry that
 * AppLogDaoImpl returns for the app ID. Modify entries carry Chinese and English detail text built
 * from before/after snapshots of name, description, custom VM list and administrators. Most
 * failures are logged and turned into -1, null or a plain return instead of propagating.
 */
package com.misator.ame.application.business.impl.applog;

import com.misator.ame.application.business.model.AppModifyInfo;
import com.misator.ame.application.repository.AppLogDaoImpl;
import com.misator.ame.common.business.impl.ConfigImpl;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.deployment.itfc.stack.model.data.AppLogInfo;
import com.misator.ame.deployment.itfc.stack.model.data.Detail;
import com.misator.ame.deployment.itfc.stack.model.data.FailReason;
import com.misator.ame.deployment.itfc.stack.model.data.UserInfo;
import com.misator.ame.deployment.itfc.stack.model.request.RecordAppLogRequest;
import com.misator.ame.deployment.itfc.stack.model.request.UpdateAppLogRequest;
import com.misator.ame.deployment.itfc.stack.model.response.RecordAppLogResponse;
import com.misator.ame.deployment.itfc.stack.model.response.VMInstanceInfo;
import com.misator.ame.deployment.itfc.stack.model.types.AppOpType;
import com.misator.ame.deployment.itfc.stack.model.types.OpStatus;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.user.service.UserManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrBuilder;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * <P>
 * 应用级别的日志
 * <P>
 * 包括：创建、启动或停止、修改、删除
 */

public class RecordAppLevelLog {

    /**
     * Shared logger; each message starts with the class and method name so entries can be traced
     * to a call.
     */
    private static final AppLogger LOGGER = AppLogger.getInstance(RecordAppLevelLog.class);

    /**
     * A single AppLogManager shared by every static method; all record, update and delete requests
     * go through it.
     */
    private static final AppLogManager appLogManager = new AppLogManager();

    /**
     * Turns user IDs into user names, both for recordAppLog and for the administrator part of
     * modify details; each lookup takes the first user of the returned list.
     */
    private static final UserManagerImpl userManager = new UserManagerImpl();

    /**
     * English detail prefix; it is followed by the old value, APP_TO_EN and the new value, e.g.
     * "The application name is changed from a to b; ".
     */
    private static final String APP_NAME_CHANGE = "The application name is changed from ";

    private static final String APP_DESCRIPTION_CHANGE = "The application description is changed from ";

    private static final String APP_ADMIN_CHANGE = "The Administrators are changed from ";

    private static final String APP_TO_EN = " to ";

    /**
     * DAO obtained once at class load; only getMediumStateApp reads it, to find the log entry
     * belonging to an app ID.
     */
    private static final AppLogDaoImpl appLogDao = (AppLogDaoImpl) DaoFactory.getDaoObject(AppLogDaoImpl.class);

    /************************************************ 记录 ********************************************/
    /**
     * 记录应用级别的日志
     * 
     * @param appID
     * @param operatorID
     * @param appOpType
     *            应用操作类型
     */
    public static long recordAppLog(String appID, String operatorID, AppOpType appOpType) {

        /** 记录应用级别的日志 */
        StrBuilder strBuilder = new StrBuilder();
        // The call is logged before validation, so calls with missing IDs still leave a trace.
        strBuilder.append("RecordAppLevelLog.recordAppLog ").append(appOpType.toString()).append(": appID is ")
                .append(appID).append(", operatorID is ").append(operatorID);
        LOGGER.info(strBuilder.toString());

        // StringUtils.isEmpty treats both null and "" as missing; -1 is the failure value for
        // callers that expect a log index.
        if (StringUtils.isEmpty(appID) || StringUtils.isEmpty(operatorID)) {
            LOGGER.error("RecordAppLevelLog.recordAppLog " + appOpType.toString()
                    + " error: appID or operatorID is null");
            return -1L;
        }

        // The operator ID is resolved to a user name first; if the lookup returns no users, get(0)
        // throws and the catch returns -1. The entry starts as PROCESSING, and its index is
        // returned so the caller can finalize exactly that entry later.
        try {
            // 获取操作者的用户名userName
            String operator = userManager.getUserInfoByUserID(operatorID).getUserList().get(0).getUserName();
            // 构造应用的日志请求
            RecordAppLogRequest recordRequest = new RecordAppLogRequest(appID, operator, appOpType, OpStatus.PROCESSING);
            // 发送请求
            RecordAppLogResponse recordResponse = (RecordAppLogResponse) appLogManager.recordAppLog(recordRequest);
            // 返回响应信息
            return recordResponse.getAppLogIndex();
        } catch (Exception e) {
            // Every failure in the lookup or in recording ends here, so the caller only ever sees
            // -1.
            LOGGER.error("RecordAppLevelLog.recordAppLog " + appOpType.toString() + " error:", e);
            return -1L;
        }
    }

    /**
     * 把"中间状态（记录）"的数据记录更新为"成功"状态
     */
    public static void updateAppLog(String appID, AppOpType appOpType) {

        /** 记录应用级别的日志 */
        StrBuilder strBuilder = new StrBuilder();
        strBuilder.append("RecordAppLevelLog.updateAppLog ").append(appOpType.toString()).append(": appID is ")
                .append(appID);
        LOGGER.info(strBuilder.toString());

        // Only null is rejected here; an empty appID still goes on to the DAO lookup.
        if (null == appID) {
            LOGGER.error("RecordAppLevelLog.updateAppLog(): appID is null");
            return;
        }

        // 构造更新请求
        UpdateAppLogRequest upLRequest = constructUpdateAppLogRequest(appID, OpStatus.SUCCESS, null, null);

        // Null means no log entry was found for appID, or the lookup failed, so there is nothing
        // to mark as SUCCESS.
        if (null == upLRequest) {
            LOGGER.error("RecordAppLevelLog.updateAppLog() upLRequest is null!");
            return;
        }

        // 发送请求并返回响应
        try {
            // Exceptions from the manager are logged and swallowed; the caller is not told whether
            // the status change was written.
            appLogManager.updateAppLog(upLRequest);
        } catch (Exception e) {
            LOGGER.error("RecordAppLevelLog.updateAppLog " + appID + " error ", e);
        }
    }

    /**
     * 把"中间状态（记录）"的数据记录更新为"失败"状态
     * 
     * @param appID
     * @param errMessageMap
     */
    public static void updateExceptionAppLog(String appID, Map<String, String> errMessageMap) {
        LOGGER.info("RecordAppLevelLog.updateExceptionAppLog: appID is {}", appID);
        // Both arguments are needed: appID to find the entry and the map to supply the failure
        // text.
        if (null == errMessageMap || null == appID) {
            LOGGER.error("RecordAppLevelLog.updateExceptionAppLog: errMessageMap or appID is null");
            return;
        }

        // 设置失败原因
        FailReason failReason = new FailReason();
        // Failure texts come from the keys "zh_CN" and "en_US"; a missing key leaves that language
        // null.
        failReason.setFailReasonCN(errMessageMap.get("zh_CN"));
        failReason.setFailReasonEN(errMessageMap.get("en_US"));

        // 构造更新请求
        UpdateAppLogRequest request = constructUpdateAppLogRequest(appID, OpStatus.FAILED, failReason, null);

        // Null means getMediumStateApp found no entry for appID, so no FAILED update is sent.
        if (null == request) {
            LOGGER.error("RecordAppLevelLog.updateExceptionAppLog(): request is null");
            return;
        }

        // 发送更新请求
        try {
            appLogManager.updateAppLog(request);
        } catch (Exception e) {
            LOGGER.error("RecordAppLevelLog.updateExceptionAppLog() error: ", e);
        }
    }

    /**
     * 把"中间状态（记录）"的数据记录更新为"失败"状态
     * 
     * @param logIndex
     * @param errMessageMap
     */
    public static void updateExceptionAppLog(Long logIndex, Map<String, String> errMessageMap) {

    	// Overload for callers that kept the index returned by a record call; it updates that
    	// entry directly, with no lookup by app ID.
    	LOGGER.info("RecordAppLevelLog.updateExceptionAppLog: logIndex={}, errMessageMap={}", logIndex, errMessageMap);
        if (null == errMessageMap || null == logIndex) {
            LOGGER.error("RecordAppLevelLog.updateExceptionAppLog: errMessageMap or logIndex is null");
            return;
        }

        // 设置失败原因
        FailReason failReason = new FailReason();
        failReason.setFailReasonCN(errMessageMap.get("zh_CN"));
        failReason.setFailReasonEN(errMessageMap.get("en_US"));

        // 构造更新请求
        UpdateAppLogRequest request = constructUpdateAppLogRequest(logIndex, OpStatus.FAILED, failReason, null);

        // Handles the builder's null result, which it returns for a null index.
        if (null == request) {
            LOGGER.error("RecordAppLevelLog.updateExceptionAppLog(): request is null");
            return;
        }

        // 发送更新请求
        try {
            appLogManager.updateAppLog(request);
        } catch (Exception e) {
            LOGGER.error("RecordAppLevelLog.updateExceptionAppLog() error: ", e);
        }
    }

    /**
     * Builds an update request for the entry that getMediumStateApp finds. It returns null when no
     * entry is found, which lets callers skip the update. Detail is passed through unchanged;
     * every caller here passes null.
     */
    private static UpdateAppLogRequest constructUpdateAppLogRequest(String appID, OpStatus status,
            FailReason failReason, Detail detail) {

        Long appLogIndex = getMediumStateApp(appID);
        UpdateAppLogRequest updateRequest = new UpdateAppLogRequest();

        if (null == appLogIndex) {
            return null;
        }

        updateRequest.setAppLogIndex(appLogIndex);
        updateRequest.setDetail(detail);
        updateRequest.setFailReason(failReason);
        updateRequest.setStatus(status);

        return updateRequest;
    }

    /**
     * 构造更新个体记录的请求 AppLog 使用
     */
    private static UpdateAppLogRequest constructUpdateAppLogRequest(Long logIndex, OpStatus status,
            FailReason failReason, Detail detail) {

        // Sets the same fields as the app-ID overload, but for a known index, so no database query
        // is made.
        UpdateAppLogRequest updateRequest = new UpdateAppLogRequest();

        if (null == logIndex) {
            return null;
        }

        updateRequest.setAppLogIndex(logIndex);
        updateRequest.setDetail(detail);
        updateRequest.setFailReason(failReason);
        updateRequest.setStatus(status);

        return updateRequest;
    }

    /**
     * 查看有没有应用处于中间状态，如果有,返回对应的中间状态应用LogIndex
     */
    private static Long getMediumStateApp(String appID) {
        // A null appID throws AMEException instead of returning null; public callers check appID
        // first, and getNeedUpdateAppIndex also catches the exception.
        if (null == appID) {
            LOGGER.error("AppLogManager.getMediumStateApp() appID is null !");
            throw new AMEException("4800001");
        }
        LOGGER.info("AppLogManager.getMediumStateApp() appID is {}", appID);

        try {
            // 根据appID查询对应的日志
            List<AppLogInfo> appLogs = appLogDao.describeByAppID(appID);

            // The first entry from describeByAppID is the one that gets updated. An empty list
            // makes get(0) throw, and the catch turns that into null, so callers treat "no
            // entries" and "query failed" the same way.
            if (null == appLogs.get(0)) {
                return null;
            }
            return appLogs.get(0).getAppLogIndex();
        } catch (Exception e) {
            LOGGER.error("AppLogManager.getMediumStateApp() appLogDao.describeByAppID() error!", e);
            return null;
        }

    }

    /************************************************ 启动、停止 ********************************************/

    /**
     * 记录应用启动或停止的操作
     * 
     * @param appID
     * @param operatorID
     */
    public static void recordStopOrStartLog(String appID, String operatorID, AppOpType appOpType) {
        /** 记录应用级别的日志 */
        StrBuilder strBuilder = new StrBuilder();
        // The operator ID is logged as given, since this path does no user-name lookup.
        strBuilder.append("RecordAppLevelLog.recordStopOrStartLog ").append(appOpType.toString()).append(": appID is ")
                .append(appID).append(": operatorID is ").append(operatorID);
        LOGGER.info(strBuilder.toString());

        // Nothing is returned on any path; callers find the entry again later by app ID through
        // updateStartOrStopAppLog.
        if (StringUtils.isEmpty(appID) || StringUtils.isEmpty(operatorID)) {
            LOGGER.error("RecordAppLevelLog.recordStopOrStartLog " + appOpType.toString()
                    + " error: appID or operatorID is null");
            return;
        }

        // operatorID is stored as the operator name as is, unlike recordAppLog, which resolves a
        // user name.
        try {

            // operatorID 直接作为操作者名称
            String operator = operatorID;
            // 构造应用的日志请求
            RecordAppLogRequest recordRequest = new RecordAppLogRequest(appID, operator, appOpType, OpStatus.PROCESSING);
            // 发送请求
            appLogManager.recordAppLog(recordRequest);
        } catch (Exception e) {
            LOGGER.error("RecordAppLevelLog.recordStopOrStartLog() : recordAppLog error! ", e);
        }
    }

    /**
     * 构造请求更新启动完成或停止运行的应用的日志
     * 
     * @param appID
     * @param status
     * @param createEndTime
     * @param tempMap
     */
    public static void updateStartOrStopAppLog(String appID, StackStatus status, String createEndTime,
            Map<String, String> tempMap) {

        // A null appID returns before any status branch, so no lookup is attempted.
        if (null == appID) {
            LOGGER.error("RecordAppLevelLog.updateStartOrStopAppLog(): appID is null!");
            return;
        }

        // RUNNING or STOPED marks the pending entry SUCCESS. START_FAILED or STOP_FAILED with a
        // non-null tempMap marks it FAILED with tempMap's texts. Any other status, or a failure
        // status with a null tempMap, changes nothing.
        if (status == StackStatus.RUNNING || status == StackStatus.STOPED) {
            constructUpdateStartOrStoppRequest(appID, OpStatus.SUCCESS, DateTimeHelper.getCurrentUTCTime(), null);
        }

        if ((null != tempMap) && (status == StackStatus.START_FAILED || status == StackStatus.STOP_FAILED)) {
            // The FailReason constructor takes the Chinese text first and the English text second,
            // matching the setter order used elsewhere.
            constructUpdateStartOrStoppRequest(appID, OpStatus.FAILED, createEndTime, new FailReason(
                    tempMap.get("zh_CN"), tempMap.get("en_US")));
        }

    }

    /**
     * 构造请求更新正常运行或停止运行的应用的日志请求
     * 
     * @param appID
     * @param status
     * @param updateTime
     * @param failReason
     */
    private static void constructUpdateStartOrStoppRequest(String appID, OpStatus status, String updateTime,
            FailReason failReason) {
        // Null when appID is null, no entry exists or the lookup failed; the update is then
        // skipped after logging.
        UpdateAppLogRequest logRequest = getNeedUpdateAppIndex(appID);
        if (null == logRequest) {
            LOGGER.error("RecordAppLevelLog.getNeedUpdateAppIndex() is null");
            return;
        }
        logRequest.setStatus(status);
        logRequest.setFailReason(failReason);
        // Detail is cleared explicitly, so the update carries only the status and the fail reason.
        logRequest.setDetail(null);
        try {
            appLogManager.updateAppLog(logRequest);
        } catch (Exception e) {
            LOGGER.error(
                    "RecordAppLevelLog.constructUpdateRunningOrStoppedRequest in UpdateInstanceProcessor.run(): error ",
                    e);
        }
    }

    /**
     * 构造请求更新启动或停止异常的应用的日志
     * 
     * @param appID
     */
    public static void updateStartOrStopExceptionAppLog(String appID) {
        // Null appID is rejected before the lookup, which would otherwise only log and return
        // null.
        if (null == appID) {
            LOGGER.error("RecordAppLevelLog.updateRunningOrStoppedAppLog(): appID is null");
            return;
        }

        // A null result means there is no entry to mark FAILED, so the method returns quietly.
        UpdateAppLogRequest logRequest = getNeedUpdateAppIndex(appID);

        if (logRequest == null) {
            return;
        }

        logRequest.setStatus(OpStatus.FAILED);
        logRequest.setDetail(null);

        // Unlike updateStartOrStopAppLog, the failure text comes from configuration rather than
        // from the caller.
        FailReason failReason = new FailReason();
        failReason.setFailReasonCN(ConfigImpl.getApplicationStatusExceptionZHCN());
        failReason.setFailReasonEN(ConfigImpl.getApplicationStatusExceptionENUS());

        logRequest.setFailReason(failReason);
        try {
            appLogManager.updateAppLog(logRequest);
        } catch (Exception e) {
            LOGGER.error("RecordAppLevelLog.updateRunningOrStoppedAppLog() in UpdateInstanceProcessor.run(): error ", e);
        }
    }

    /**
     * 获取应用对应的logIndex
     * 
     * @param appID
     * @return
     */
    private static UpdateAppLogRequest getNeedUpdateAppIndex(String appID) {

        LOGGER.info("RecordAppLevelLog.getNeedUpdateAppIndex() appID is {}", appID);
        if (appID == null) {
            LOGGER.error("RecordAppLevelLog.getNeedUpdateAppIndex() appID is null");
            return null;
        }
        // 查看有没有应用处于中间状态，如果有,返回对应的中间状态应用LogIndex
        Long appLogIndex = null;
        // getMediumStateApp throws on a null appID; catching here keeps the exception from
        // reaching callers, and appLogIndex stays null.
        try {
            appLogIndex = getMediumStateApp(appID);
        } catch (Exception e) {
            LOGGER.error("RecordAppLevelLog.getNeedUpdateAppIndex() error " + appID, e);
        }

        if (null == appLogIndex) {
            return null;
        }

        // Only the index is set; callers fill in status, fail reason and detail before sending.
        UpdateAppLogRequest logRequest = new UpdateAppLogRequest();
        logRequest.setAppLogIndex(appLogIndex);
        return logRequest;
    }

    /************************************************ 修改 ********************************************/

    /**
     * 记录应用修改操作的日志
     * 
     * @param appID
     * @param operatorID
     * @param appInfoBefore
     * @param appInfoAfter
     * @return
     */

    public static Long recordModifyAppLog(String appID, String operatorID, AppModifyInfo appInfoBefore,
            AppModifyInfo appInfoAfter) {
        /** 记录应用级别的日志 */
        StrBuilder strBuilder = new StrBuilder();
        strBuilder.append("RecordAppLevelLog.recordModifyAppLog ").append(": appID is ").append(appID)
                .append(", operatorID is ").append(operatorID).append(", appInfoBefore:")
                .append(appInfoBefore.toString()).append(", appInfoAfter:").append(appInfoAfter.toString());
        LOGGER.info(strBuilder.toString());

        // Only operatorID is validated; appID goes into the request as given, and failure returns
        // null rather than -1.
        if (StringUtils.isEmpty(operatorID)) {
            LOGGER.error("RecordAppLevelLog.recordModifyAppLog error: operatorID is null");
            return null;
        }

        RecordAppLogResponse response = null;
        try {
            // operatorID 直接作为操作者名称
            String operator = operatorID;
            // 构造应用的日志请求
            RecordAppLogRequest recordRequest = new RecordAppLogRequest(appID, operator, AppOpType.MODIFY_APP,
                    OpStatus.PROCESSING);

            // 设置Detail（包括中英文）
            String detailCN = getDetailWhenModify(appInfoBefore, appInfoAfter, true);
            // The detail is built twice, once per language; if either snapshot is null, both texts
            // are null.
            String detailEN = getDetailWhenModify(appInfoBefore, appInfoAfter, false);
            recordRequest.setDetail(new Detail(detailCN, detailEN));
            // 发送记录请求
            response = (RecordAppLogResponse) appLogManager.recordAppLog(recordRequest);
        } catch (Exception ex) {
            LOGGER.error("RecordAppLevelLog.recordModifyAppLog() error", ex);
            return null;
        }

        // 返回响应信息
        if (null == response) {
            // A null response from the manager gives null, the same as a thrown exception.
            LOGGER.error("RecordAppLevelLog.recordModifyAppLog() error, response is null.");
            return null;
        }
        return response.getAppLogIndex();
    }

    /**
     * 设置修改应用时应用日志的Detail
     * 
     * @param appInfoBefore
     * @param appInfoAfter
     * @param isZhCn
     *            为true则设置的是中文版本，否则是英文本
     * @return
     */
    private static String getDetailWhenModify(AppModifyInfo appInfoBefore, AppModifyInfo appInfoAfter, boolean isZhCn) {
        // With either snapshot missing there is nothing to compare, so no detail is produced.
        if (null == appInfoBefore || null == appInfoAfter) {
            return null;
        }

        StringBuilder sDetail = new StringBuilder();

        // 记录应用名称和描述的修改
        sDetail.append(getAppNameAndDescriptionWhenModify(appInfoBefore.getAppName(), appInfoAfter.getAppName(),
                appInfoBefore.getAppDescription(), appInfoAfter.getAppDescription(), isZhCn));

        // 如果修改前或修改后存在定制应用的VM信息，则应用日志需记录
        if (null != appInfoBefore.getCustomAppVMList() || null != appInfoAfter.getCustomAppVMList()) {
            // The VM section is written if either side has a list; a null side prints as "[]".
            sDetail.append(getCustomAppVMsWhenModify(appInfoBefore.getCustomAppVMList(),
                    appInfoAfter.getCustomAppVMList(), isZhCn));
        }

        // 如果修改前与修改后的管理员发生变化，则应用日志需记录
        if (!isAppUsersModified(appInfoBefore.getUserList(), appInfoAfter.getUserList())) {
            // Unchanged or null administrator lists end the detail after the name, description and
            // VM parts.
            return sDetail.toString();
        }

        int size;

        // 修改前的管理员名称是
        if (isZhCn) {
            sDetail.append("管理员由: ");
        } else {
            sDetail.append(APP_ADMIN_CHANGE);
        }

        // 根据userID构造管理员的userName
        List<String> beforeUserNameList = new ArrayList<String>();
        // Each user ID costs one user-manager lookup. An ID with no users makes get(0) throw,
        // which recordModifyAppLog catches and then returns null.
        for (String userB : appInfoBefore.getUserList()) {
            String temp = userManager.getUserInfoByUserID(userB).getUserList().get(0).getUserName();
            beforeUserNameList.add(temp);
        }
        size = beforeUserNameList.size();
        // Names are joined with a trailing space each; e.g. names u1 and u2 give "u1 u2 ".
        for (int i = 0; i < size; i++) {
            sDetail.append(beforeUserNameList.get(i)).append(" ");
        }
        if (isZhCn) {
            sDetail.append(" 修改为: ");
        } else {
            sDetail.append(APP_TO_EN);
        }

        // 根据userID构造管理员的userName
        List<String> afterUserNameList = new ArrayList<String>();
        for (String userA : appInfoAfter.getUserList()) {
            String temp = userManager.getUserInfoByUserID(userA).getUserList().get(0).getUserName();
            afterUserNameList.add(temp);
        }

        size = afterUserNameList.size();
        for (int i = 0; i < size; i++) {
            sDetail.append(afterUserNameList.get(i)).append(" ");
        }

        // Example English result: "The application name is changed from a to b; The application
        // description is changed from x to y; The Administrators are changed from u1  to u2 ".
        LOGGER.debug("detail is {}", sDetail.toString());
        return sDetail.toString();
    }

    /**
     * 将从对象中取出的VM的名字与顺序拼接成字符串并返回
     * 
     * @param appVMs
     * @param isZhCn
     * @return
     */
    private static String getCustomAppVMsNameList(List<VMInstanceInfo> appVMs, boolean isZhCn) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("[");
        // A null or empty list gives "[]" and skips the trimming below, which needs at least one
        // appended element.
        if (appVMs == null || appVMs.isEmpty()) {
            sBuilder.append("]");
            return sBuilder.toString();
        }
        // Example: one VM named web with order 1 in English appends "VM Name=web, Start Order=1;
        // ".
        for (VMInstanceInfo e : appVMs) {
            if (isZhCn) {
                sBuilder.append("虚拟机名称=").append(e.getVmName()).append(", 启动顺序=").append(e.getOrder()).append("; ");
            } else {

                sBuilder.append("VM Name=").append(e.getVmName()).append(", Start Order=").append(e.getOrder())
                        .append("; ");
            }
        }
        // 去掉末尾的 "; "
        sBuilder.deleteCharAt(sBuilder.length() - 1);
        // The two deleteCharAt calls remove the final "; ", so the example becomes "[VM Name=web,
        // Start Order=1]".
        sBuilder.deleteCharAt(sBuilder.length() - 1);
        sBuilder.append("]");
        return sBuilder.toString();
    }

    /**
     * 获取定制应用中VM修改时应用日志的Detail
     * 
     * @param appVMsBefore
     * @param appVMsAfter
     * @param isZhCn
     * @return
     */
    private static String getCustomAppVMsWhenModify(List<VMInstanceInfo> appVMsBefore, List<VMInstanceInfo> appVMsAfter,
            boolean isZhCn) {

        // Output always ends with "; " so the next section follows cleanly; e.g. English "VMs
        // modified from [...] to []; ".
        StringBuilder sBuilder = new StringBuilder();

        if (isZhCn) {
            sBuilder.append("虚拟机由: ");
            sBuilder.append(getCustomAppVMsNameList(appVMsBefore, isZhCn));
            sBuilder.append(" 修改为: ");
            sBuilder.append(getCustomAppVMsNameList(appVMsAfter, isZhCn));
            sBuilder.append("; ");
        } else {
            sBuilder.append("VMs modified from ");
            sBuilder.append(getCustomAppVMsNameList(appVMsBefore, isZhCn));
            sBuilder.append(APP_TO_EN);
            sBuilder.append(getCustomAppVMsNameList(appVMsAfter, isZhCn));
            sBuilder.append("; ");
        }

        return sBuilder.toString();
    }

    /**
     * 获取应用名称或描述在修改时应用日志的Detail
     * 
     * @param appNameBefore
     * @param appNameAfter
     * @param despBefore
     * @param despAfter
     * @param isZhCn
     * @return
     */
    private static String getAppNameAndDescriptionWhenModify(String appNameBefore, String appNameAfter,
            String despBefore, String despAfter, boolean isZhCn) {
        // Name and description are always written, even when unchanged; null values print as
        // "null" through StringBuilder.append.
        StringBuilder sBuilder = new StringBuilder();

        // 应用名称的修改
        if (isZhCn) {
            sBuilder.append("应用名称由： ");
            sBuilder.append(appNameBefore);
            sBuilder.append(" 修改为： ");
            sBuilder.append(appNameAfter);
            sBuilder.append("; ");
        } else {
            sBuilder.append(APP_NAME_CHANGE);
            sBuilder.append(appNameBefore);
            sBuilder.append(APP_TO_EN);
            sBuilder.append(appNameAfter);
            sBuilder.append("; ");
        }

        // 描述的修改
        if (isZhCn) {
            sBuilder.append("描述由： ");
            sBuilder.append(despBefore);
            sBuilder.append(" 修改为： ");
            sBuilder.append(despAfter);
            sBuilder.append("; ");
        } else {
            sBuilder.append(APP_DESCRIPTION_CHANGE);
            sBuilder.append(despBefore);
            sBuilder.append(APP_TO_EN);
            sBuilder.append(despAfter);
            sBuilder.append("; ");
        }
        return sBuilder.toString();
    }

    /**
     * 比较应用用户List是否发生了改变
     * 
     * @param userBefore
     * @param userAfter
     * @return
     */
    private static boolean isAppUsersModified(List<String> userBefore, List<String> userAfter) {

        // A null list on either side counts as unchanged, so no administrator text is written.
        if ((null == userBefore) || null == userAfter)
            return false;

        // Lists of different sizes count as changed; for equal sizes, each entry of userBefore
        // must occur somewhere in userAfter.
        if (userBefore.size() != userAfter.size()) {
            return true;
        } else {
            for (String userB : userBefore) {
                // sign counts the entries in userAfter that did not match and is reset on a match,
                // so it equals the size only when none matched. E.g. before [u1,u2], after
                // [u2,u3]: u1 misses both, sign=2 equals size, giving true.
                int sign = 0;
                for (String userA : userAfter) {
                    if (userB.equals(userA)) {
                        sign = 0;
                        break;
                    }
                    sign++;
                }

                if (sign == userAfter.size()) {
                    return true;
                }
            }
            // Order is ignored: [u1,u2] against [u2,u1] returns false.
            return false;

        }
    }

    /**
     * 判断应用名称以及应用描述在修改时是否发生改变
     * 
     * @param appNameBefore
     * @param appNameAfter
     * @param despBefore
     * @param despAfter
     * @return
     */
    @SuppressWarnings("unused")
    private static boolean isAppNameAndDesModified(String appNameBefore, String appNameAfter, String despBefore,
            String despAfter) {

        // equals is called on the after values, so appNameAfter and despAfter must be non-null.
        if (appNameAfter.equals(appNameBefore) && despAfter.equals(despBefore)) {
            LOGGER.debug("isAppNameAndDesModified() return: false");
            return false;
        }

        LOGGER.debug("isAppNameAndDesModified() return: true");
        return true;
    }

    /**
     * 更新修改后的应用日志
     * 
     * @param appLogIndex
     * @param status
     */
    public static void updateModifyAppLog(long appLogIndex, OpStatus status) {

        // The caller passes the index returned by recordModifyAppLog, so exactly that entry is
        // updated, with no lookup by app ID.
        LOGGER.debug("RecordAppLevelLog.updateModifyAppLog() appLogIndex is {}", appLogIndex);

        // 构造更新请求
        UpdateAppLogRequest updateRequest = new UpdateAppLogRequest(appLogIndex, status, null);
        // Manager failures are only logged; the caller gets no signal.
        try {
            // 发送更新请求
            appLogManager.updateAppLog(updateRequest);
        } catch (Exception ex) {
            LOGGER.error("RecordAppLevelLog.updateModifyAppLog: updateAppLog() exception ", ex);
        }
    }

    /************************************************ 删除 ********************************************/

    /**
     * 删除应用日志，通过appID
     * 
     * @param appID
     */
    public static void deleteAppLogByAppID(String appID) {
        LOGGER.info("deleteAppLogByAppID: appID={}", appID);

        // A null appID is ignored without logging an error; an empty string is passed on to the
        // manager.
        if (null == appID) {
            return;
        }

        try {
            appLogManager.deleteAppLogByAppID(appID);
        } catch (Exception e) {
            // Only a message is logged here, without the exception itself.
            LOGGER.error("deleteAppLogByAppID: appLogManager.deleteAppLogByAppID exception!");
        }
    }

}
