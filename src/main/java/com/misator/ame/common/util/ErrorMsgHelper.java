package com.misator.ame.common.util;

import com.misator.ame.common.response.Response;
import com.huawei.goku.framework.common.res.LanResFactory;

import java.util.Map;
import java.util.regex.Matcher;

import org.wcc.framework.log.AppLogger;

/**
 * <p>
 * Fills error messages into responses.
 * </p>
 *
 */
public final class ErrorMsgHelper {

    private static final AppLogger LOGGER = AppLogger.getInstance(ErrorMsgHelper.class);

    /**
     * All error texts are looked up in the "error_message" group of this data source.
     */
    private static final LanResFactory RES_FACTORY = LanResFactory.getInstance("SYSDATASOURCE_DEFAULT");

    /**
     * separator of message parameters
     */
    private static final String SEPARATOR = ";:;";

    private ErrorMsgHelper() {

    }

    /**
     * <p>
     * set error message
     * </p>
     *
     * @param errorCode errorCode
     * @param response response
     */
    public static void setErrorMsg(int errorCode, Response response) {
        // A null response is logged and ignored, and no exception is thrown.
        if (response == null) {
            LOGGER.error("Response is null!, errorCde={}", errorCode);
            return;
        }
        LOGGER.debug("ErrorCode={}", errorCode);
        Map<String, String> errorMsg = getErrorMsg(errorCode);
        if (errorMsg != null) {
            LOGGER.debug("ErrorMsg={}", errorMsg.toString());
        }

        // The result code is set even when the message lookup failed. errMsg is then null.
        response.setResult(errorCode);
        response.setErrMsg(errorMsg);
    }

    /**
     * <p>
     * set error message
     * </p>
     *
     * @param errorCode errorCode
     * @param response response
     * @param params params
     */
    public static void setErrorMsg(int errorCode, Response response, String[] params) {
        if (response == null) {
            LOGGER.error("Response is null!, errorCde={}", errorCode);
            return;
        }
        LOGGER.debug("ErrorCode={}", errorCode);
        Map<String, String> errorMsg = getErrorMsg(errorCode, params);
        if (errorMsg != null) {
            LOGGER.debug("ErrorMsg={}", errorMsg.toString());
        }

        response.setResult(errorCode);
        response.setErrMsg(errorMsg);
        // The raw params are stored next to the filled-in message.
        response.setParams(params);
    }

    /**
     * <p>
     * get error message
     * </p>
     *
     * @param errorCode errorCode
     * @return the map of error message
     */
    public static Map<String, String> getErrorMsg(int errorCode) {
        LOGGER.debug("ErrorCode={}", errorCode);
        Map<String, String> errorMsg = null;
        try {
            // A lookup failure is logged and gives null rather than an exception.
            errorMsg = RES_FACTORY.getValue("error_message", Integer.toString(errorCode));
        } catch (Exception ex) {
            LOGGER.error("Get error message failed", ex);
        }
        if (errorMsg != null) {
            LOGGER.debug("ErrorMsg={}", errorMsg.toString());
        }
        return errorMsg;
    }

    /**
     * <p>
     * get error message
     * </p>
     *
     * @param errorCode errorCode
     * @param params params
     * @return the map of error message
     */
    public static Map<String, String> getErrorMsg(int errorCode, String[] params) {
        LOGGER.debug("ErrorCode={}", errorCode);
        Map<String, String> errorMsg = null;
        try {
            errorMsg = RES_FACTORY.getValue("error_message", Integer.toString(errorCode));
        } catch (Exception ex) {
            LOGGER.error("Get error message failed", ex);
        }
        // The returned map is the one from the factory, rewritten in place.
        return covertErrMsg(errorMsg, params);
    }

    /**
     * <p>
     * gen msg para string
     * </p>
     *
     * @param params params
     * @return the joined parameter string
     */
    public static String genMsgParamString(String[] params) {
        StringBuilder resBuilder = new StringBuilder();
        if (params != null && params.length > 0) {
            for (int i = 0; i < params.length; i++) {
                resBuilder.append(params[i]);
                resBuilder.append(SEPARATOR);
            }
            // Removes the trailing separator. Example: {"a","b"} gives "a;:;b", and null or an
            // empty array gives "".
            resBuilder = resBuilder.delete(resBuilder.lastIndexOf(SEPARATOR), resBuilder.length());
        }
        return resBuilder.toString();
    }

    /**
     * <p>
     * parse msg para string
     * </p>
     *
     * @param paramStr paramStr
     * @return params
     */
    public static String[] parseMsgParamString(String paramStr) {
        if (paramStr == null) {
            return new String[0];
        }
        // split drops trailing empty strings, so "a;:;" from {"a",""} parses back as {"a"}. A
        // parameter that contains ";:;" comes back as several. An empty string gives {""}.
        return paramStr.split(SEPARATOR);
    }

    /**
     * <p>
     * convert messages
     * </p>
     *
     * @param errMsg errMsg
     * @param params params
     * @return the map of error message
     */
    public static Map<String, String> covertErrMsg(Map<String, String> errMsg, String[] params) {
        // A null map or null params returns the map unchanged.
        if (errMsg == null || params == null) {
            return errMsg;
        }
        LOGGER.debug("params={}", params);

        // Placeholders are filled in order. Extra params are ignored and unfilled "{}" are
        // removed. Example: "VM {} on {}" with {"vm1"} gives "VM vm1 on ".
        for (Map.Entry<String, String> en : errMsg.entrySet()) {
            if (en == null || en.getValue() == null) {
                continue;
            }
            for (int i = 0; i < params.length; i++) {
                // params[i] is quoted, so '$' and '\' in it are copied literally.
                en.setValue(en.getValue().replaceFirst("\\{\\}", Matcher.quoteReplacement(params[i])));
            }

            // remove the rest of {}
            en.setValue(en.getValue().replaceAll("\\{\\}", ""));
        }

        LOGGER.debug("ErrorMsg={}", errMsg.toString());
        return errMsg;
    }
}
