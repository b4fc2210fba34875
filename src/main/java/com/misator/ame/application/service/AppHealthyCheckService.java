/*
 * Checks the health of each application instance and reports it to the fault service, either as an
 * alarm or as an alarm that clears. Each call of routine gets ApplicationInnerService from
 * InternalServiceFactory, reads all instance IDs and passes each one to handleAppHealth.
 * handleAppHealth reads the instance's health status. A status of "alarm" goes to sendAlarm as a
 * raised alarm, "normal" goes as a recovery, and any other value sends nothing. sendAlarm builds
 * an Alarm and sendAlarmToFm POSTs it to the fault site, logging any failure instead of throwing
 * it.
 */
package com.misator.ame.application.service;

import com.misator.ame.application.itfc.ApplicationInnerService;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.model.Alarm;
import com.misator.ame.common.model.LanguageDesc;
import com.misator.ame.common.model.SendAlarmResponse;
import com.misator.ame.deployment.itfc.stack.model.data.InstanceInfo;
import com.huawei.goku.common.exception.OperationException;
import com.huawei.goku.framework.common.rest.RestClient;
import com.huawei.goku.framework.common.rest.model.BeanRepresentation;
import com.huawei.goku.framework.common.rest.model.RestParameters;
import com.huawei.goku.framework.common.utils.LoadBalancerUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.wcc.appServer.thread.ThreadImp;
import org.wcc.framework.log.AppLogger;

class AppHealthyCheckService extends ThreadImp {
    private static final AppLogger LOGGER = AppLogger.getInstance(AppHealthyCheckService.class);

    /**
     * Both arguments go unchanged to ThreadImp; AppHealthyCheckTaskManager passes the start time
     * as the name and the configured period as the tick.
     */
    public AppHealthyCheckService(final String threadName, final long delayTickTime) {
        super(threadName, delayTickTime);
    }

    @Override
    protected void routine() throws Throwable {
        LOGGER.debug("routine: time now={}", new Date().toString());

        /* get all app id */
        ApplicationInnerService appInnerService = null;
        // If the lookup fails or returns null, this run ends with only a log entry and no instance
        // is checked.
        try {
            appInnerService =
                InternalServiceFactory.newService(ApplicationInnerService.class);
            if (appInnerService == null) {
                LOGGER.error("routine: appInnerService null");
                return;
            }
        } catch (Exception e) {
            LOGGER.error("routine: Exception e ", e);
            return;
        }

        // This call is outside any try, so an exception from it leaves routine through its throws
        // clause; a null or empty list just ends the run.
        List<String> allAppIDs = appInnerService.getAllInstanceIDs();
        if (allAppIDs == null || allAppIDs.isEmpty()) {
            LOGGER.info("routine: no app found");
            return;
        }

        // Instances are handled one after another; handleAppHealth and sendAlarmToFm catch their
        // own exceptions, so a failure on one ID does not skip the rest.
        for (String appId : allAppIDs) {
            /* get app info via appId */
            handleAppHealth(appInnerService, appId);
        }
    }

    private void handleAppHealth(final ApplicationInnerService appInnerService, final String appId) {
        /* get app info via appId */
        InstanceInfo appInfo = null;
        try {
            appInfo = appInnerService.getInstanceInfoByAppId(appId);
        } catch (Exception e) {
            LOGGER.warn("handleAppHealth: appId={}", appId);
            LOGGER.warn("handleAppHealth: Exception e", e);
            return;
        }
        if (appInfo == null) {
            LOGGER.warn("routine: appInfo null, appId={}", appId);
            return;
        }

        String healthStatus = appInfo.getHealthStatus();
        // Because equals is called on the literal, a null status raises no exception and falls to
        // the last branch; "alarm" raises an alarm, "normal" sends a clearing alarm on every run,
        // and a value such as "starting" sends nothing.
        if ("alarm".equals(healthStatus)) {
            LOGGER.warn("routine: app health status: alarm, appName={}, orgId={}",
                appInfo.getInstanceName(), appInfo.getOrgID());
            sendAlarm(appInfo.getInstanceName(), appInfo.getInstanceID(), false);
        } else if ("normal".equals(healthStatus)) {
            LOGGER.info("routine: app health status: healthy, appName={}, orgId={}",
                appInfo.getInstanceName(), appInfo.getOrgID());
            sendAlarm(appInfo.getInstanceName(), appInfo.getInstanceID(), true);
        } else {
            LOGGER.debug("routine: app health status: other, just continue");
        }
    }

    /* send alarm */
    private void sendAlarm(final String appName, final String appId, final boolean isRecoverAlarm) {
        // Most fields are the same for a raised alarm and a recovery; isRecoverAlarm chooses the
        // category, which timestamp is set, and the text put in additionalInfo and cause.
        LOGGER.info("sendAlarm: appName={}, appId={}, isRecoverAlarm={}", appName, appId, isRecoverAlarm);
        /* build alarm */
        Alarm alarm = new Alarm();
        alarm.moc = "Application";
        alarm.resourceIDName = appName;
        alarm.resourceID = String.valueOf(appId);
        alarm.alarmID = "9223";
        LanguageDesc alarmName = new LanguageDesc();
        alarmName.zh_CN = "\u5e94\u7528\u5b9e\u4f8b\u5065\u5eb7\u544a\u8b66";
        alarmName.en_US = "Application Stay Unhealthy";
        alarm.alarmName = alarmName;
        alarm.sn = 1L;
        alarm.syncno = 1L;
        alarm.isAutoClear = 0;
        alarm.clearType = 0;
        alarm.from = 1;
        LanguageDesc urlHelp = new LanguageDesc();
        urlHelp.zh_CN = "www.help.example";
        urlHelp.en_US = "www.help.example";
        alarm.urlHelp = urlHelp;
        alarm.severity = 2;
        alarm.type = 5;

        // A recovery gets category 2 and clearTime, a raised alarm gets category 1 and occurTime;
        // the other timestamp is left unset.
        if (isRecoverAlarm) {
            alarm.category = 2;
            alarm.clearTime = getUTCTime();
            LanguageDesc additionalInfo = new LanguageDesc();
            additionalInfo.zh_CN = "";
            additionalInfo.en_US = "";
            alarm.additionalInfo = additionalInfo;
            // One LanguageDesc object is used for both additionalInfo and cause, so a change to
            // one shows in the other.
            alarm.cause = additionalInfo;
        } else {
            alarm.category = 1;
            alarm.occurTime = getUTCTime();
            LanguageDesc additionalInfo = new LanguageDesc();
            additionalInfo.zh_CN = "\u5e94\u7528\u540d\u79f0=" + appName;
            additionalInfo.en_US = "appName=" + appName;
            alarm.additionalInfo = additionalInfo;
            alarm.cause = additionalInfo;
        }

        alarm.location = new LanguageDesc();
        alarm.location.zh_CN = "";
        alarm.location.en_US = "";

        /* send alarm */
        sendAlarmToFm(alarm);

        LOGGER.info("[AME-AppHealthyCheckService]sendAlarm: Leave sendAlarm");
    }

    /**
     * Every exception is logged and none is rethrown, so the caller cannot tell whether the alarm
     * was delivered.
     */
    private static void sendAlarmToFm(Alarm alarm) {
        // Declared outside the try so that the catch can log it; it is still null if the failure
        // came before the parameters were built.
        RestParameters<SendAlarmResponse> params = null;
        try {
            String url = LoadBalancerUtil.getSite("fault") + "/fm/sendAlarm";
            params = new RestParameters<>(url, alarm, new HashMap<String, String>(), SendAlarmResponse.class);
            BeanRepresentation<SendAlarmResponse> response = RestClient.post(params, null);
            // A missing response or root response counts as success; a root response that is
            // present becomes an OperationException carrying its code and message, which the catch
            // below logs.
            if (null == response || null == response.getRootResponse()) {
                LOGGER.debug("sendAlarmToFm exit. response={}", response);
            } else {
                String message = response.getRootResponse().getMessage();
                throw new OperationException(response.getRootResponse().getCode(), message);
            }
        } catch (Exception e) {
            LOGGER.error("sendAlarmToFm() error,params={}", params);
            LOGGER.error("sendAlarmToFm() send alarm fail. catch exception:", e);
        }
    }

    /**
     * Formats the current instant in GMT as yyyy-MM-dd HH:mm:ss; for example, 14:00 on a clock in
     * a GMT+2 zone gives 12:00:00 on the same day. A new formatter is made on each call, so no
     * formatter is shared between threads.
     */
    private static String getUTCTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT-0"));
        return dateFormat.format(cal.getTime());
    }

}
