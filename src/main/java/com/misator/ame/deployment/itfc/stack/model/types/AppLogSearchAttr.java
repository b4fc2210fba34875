package com.misator.ame.deployment.itfc.stack.model.types;

/**
 * Attributes an application log search can be narrowed by.
 */
public enum AppLogSearchAttr {
    APPID,
    STATUS,
    OPERATOR,
    STARTTIME,
    ENDTIME
}
