package com.misator.ame.deployment.itfc.stack.model.data;

/**
 * Period an application's performance history is queried over.
 */
public enum QueryAppInspectPeriod {
    oneday,
    oneweek,
    onemonth,
    oneyear
}
