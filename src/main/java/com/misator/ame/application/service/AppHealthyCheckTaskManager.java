/*
 * Starts one AppHealthyCheckService thread, named after the current time, with its tick time read
 * from the appHealthCheckPeriod property.
 */
package com.misator.ame.application.service;

import java.util.GregorianCalendar;

import org.wcc.framework.AppProperties;

/**
 * periodically healthy check task manager
 */
public class AppHealthyCheckTaskManager {
    public static void initPeriodHealthyCheckTask() {
        GregorianCalendar calendar = new GregorianCalendar();
        // If the property is absent, the tick defaults to 30*60*1000 = 1,800,000.
        AppHealthyCheckService checkService = new AppHealthyCheckService(calendar
            .getTime().toString(), AppProperties.getAsInt("appHealthCheckPeriod", 30 * 60 * 1000));
        checkService.start();
    }
}
