/*
 * Fills a Response with a result code and a localized message map for an installing error code. A
 * nonzero code is offset by 10000000, for example 305 becomes 10000305, and 0 stays 0. The message
 * map is looked up under the unshifted code in tbl_installing_errmsg.
 */
package com.misator.ame.installing.common;

import com.misator.ame.common.response.Response;
import com.huawei.goku.framework.common.res.LanResFactory;

import java.util.HashMap;
import java.util.Map;

import org.wcc.framework.log.AppLogger;

/**
 * 设置错误码、错误信息到Response信息
 * 
 */
public final class InstallErrorMsgHelper {

    private InstallErrorMsgHelper() {
        // 工具类不允许实例化
    }

    /**
     * 日志记录器
     */
    private static final AppLogger LOGGER = AppLogger.getInstance(InstallErrorMsgHelper.class);

    /**
     * 多语言资源工厂，用于读取错误信息
     */
    private static final LanResFactory RES_FACTORY = LanResFactory.getInstance("SYSDATASOURCE_DEFAULT");

    /**
     * 设置错误码和相应的错误信息到返回到Web中的Response,如果没有相应的错误码，则使用默认的信息
     * 
     * @param errorCode 错误码
     * @param response 需要填充错误码和错误信息的Web Response
     */
    public static void setErrorMsg(int errorCode, Response response) {
        // A null response is only logged; nothing is thrown.
        if (null == response) {
            LOGGER.error("Response is null!, errorCde={}", errorCode);
            return;
        }
        LOGGER.debug("ErrorCode={}", errorCode);
        if (0 == errorCode) {
	        response.setResult(0);
        } else {
            response.setResult(errorCode + 10000000);
        }
        Map<String, String> errorMsg;
        try {
            // The key is the decimal text of the original code, not the offset result.
            errorMsg = RES_FACTORY.getValue("tbl_installing_errmsg", Integer.toString(errorCode));
        } catch (Exception ex) {
            LOGGER.error("failed to getValue.", ex);
            errorMsg = null;
        }

        if (errorMsg != null) {
            LOGGER.debug("ErrorMsg={}", errorMsg);
            response.setErrMsg(errorMsg);
        } else {
            // A failed or empty lookup sets an empty map, so after any call with a response its
            // message map is never null.
            response.setErrMsg(new HashMap<String, String>(0));
        }
    }
}
