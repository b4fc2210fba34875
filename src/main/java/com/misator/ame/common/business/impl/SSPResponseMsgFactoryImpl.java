package com.misator.ame.common.business.impl;

import com.misator.ame.common.exception.ResponseMessage;

/**
 * SSP response msg factory class
 */
public final class SSPResponseMsgFactoryImpl {

    /**
     * cons
     */
    private SSPResponseMsgFactoryImpl() {

    }

    /**
     * get msg
     * 
     * @param responseCode
     *            code
     * @param myselfResponseMsg
     *            msg
     * @return response message
     */
    public static ResponseMessage getResponseMessage(
            final String responseCode, final String myselfResponseMsg) {
        // The text comes from the English bundle, so an unknown code yields the text "null".
        return new ResponseMessage(responseCode,
                SSPResponseMsgConfig.getENMessage(responseCode),
                myselfResponseMsg);
    }

    /**
     * get msg
     * 
     * @param responseCode
     *            code
     * @return msg
     */
    public static ResponseMessage getResponseMessage(
            final String responseCode) {
        return new ResponseMessage(responseCode,
                SSPResponseMsgConfig.getENMessage(responseCode), null);
    }

    /**
     * external response message package
     * 
     * @param responseCode
     *            code
     * @param responseMsg
     *            msg
     * @return msg obj
     */
    public static ResponseMessage packageExternalResponseMessage(
            final String responseCode, final String responseMsg) {
        // No bundle lookup is done; responseMsg is used as given.
        return new ResponseMessage(responseCode, responseMsg, null);
    }

}
