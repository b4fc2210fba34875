/*
 * Gives response message text for a code from property bundles that are loaded once when the class
 * is initialized: one English response bundle, plus English and Chinese service template bundles.
 * getENMessage reads the response bundle, and getServiceTemplateMessage reads both template
 * bundles into a map keyed by locale. A missing code or a failed lookup is logged and becomes the
 * literal text "null", so callers never get a Java null.
 */
package com.misator.ame.common.business.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;

/**
 * SSP response msg config
 */
public final class SSPResponseMsgConfig {

    private static final AppLogger LOGGER = AppLogger
            .getInstance(SSPResponseMsgConfig.class);

    /**
     * getBundle runs during class initialization; if a bundle is missing, it throws there and the
     * class cannot be used.
     */
    private static ResourceBundle propsEN = ResourceBundle
            .getBundle("responseMsg_en_US");
    private static ResourceBundle serviceTemplatePropsZH = ResourceBundle
            .getBundle("servicetemplateMsg_zh_CN");
    private static ResourceBundle serviceTemplatePropsEN = ResourceBundle
            .getBundle("servicetemplateMsg_en_US");

    /**
     * cons
     */
    private SSPResponseMsgConfig() {

    }

    /**
     * get getMessage
     * 
     * @param responseCode
     *            code
     * @return msg
     */
    public static String getENMessage(final String responseCode) {
        // An empty code is only logged, and the lookup still runs. A null key makes getString
        // throw, which is caught below.
        if (StringUtils.isEmpty(responseCode)) {
            LOGGER.error(
                    "SSPResponseMsgConfig.getResponseMessage: error code is null");
        }

        String responseMsgEN = null;
        try {
            // getString throws for a missing key rather than returning null, so responseMsgEN
            // stays null only when the catch ran.
            responseMsgEN = propsEN.getString(responseCode);
        } catch (Exception e) {
            LOGGER.error(
                    "SSPResponseMsgConfig.getResponseMessage: "
                            + "ResponseCode Exception {}",
                    e);
        }

        if (null == responseMsgEN) {
            // The placeholder is the four-letter text "null", not a null reference.
            responseMsgEN = "null";
            LOGGER.error(
                    "SSPResponseMsgConfig.getResponseMessage: "
                            + "ResponseCode({}) does not exist",
                    responseCode);
        }

        return responseMsgEN;
    }

    public static Map<String, String> getServiceTemplateMessage(
            final String responseCode) {
        // As in getENMessage, an empty code is logged and the lookups still go ahead.
        if (StringUtils.isEmpty(responseCode)) {
            LOGGER.error(
                    "SSPResponseMsgConfig.getResponseMessage: error code is null");
        }

        String responseMsgEN = null;
        String responseMsgZH = null;
        // A new map on each call, holding exactly two entries keyed en_US and zh_CN.
        Map<String, String> responseMsg = new HashMap<String, String>();
        try {
            // Each locale is looked up on its own; a missing key turns only that one into "null".
            responseMsgEN = serviceTemplatePropsEN.getString(responseCode);
        } catch (Exception e) {
            LOGGER.error(
                    "SSPResponseMsgConfig.getResponseMessage: "
                            + "ResponseCode Exception {}",
                    e);
        }
        try {
            responseMsgZH = serviceTemplatePropsZH.getString(responseCode);
        } catch (Exception e) {
            LOGGER.error(
                    "SSPResponseMsgConfig.getResponseMessage: "
                            + "ResponseCode Exception {}",
                    e);
        }

        if (null == responseMsgEN) {
            responseMsgEN = "null";
            LOGGER.error(
                    "SSPResponseMsgConfig.getResponseMessage: "
                            + "ResponseCode({}) does not exist",
                    responseCode);
        }

        if (null == responseMsgZH) {
            responseMsgZH = "null";
            LOGGER.error(
                    "SSPResponseMsgConfig.getResponseMessage: "
                            + "ResponseCode({}) does not exist",
                    responseCode);
        }
        // Example: for a code missing from both bundles, the map is {en_US="null", zh_CN="null"},
        // and three errors are logged.
        responseMsg.put("en_US", responseMsgEN);
        responseMsg.put("zh_CN", responseMsgZH);

        return responseMsg;
    }

}
