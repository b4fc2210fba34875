package com.misator.ame.common.exception;

/**
 * A response code with its text from the message bundle and the caller's own detail text.
 */
public class ResponseMessage
{
    private final String responseCode;

    private final String responseMsg;

    private final String myselfResponseMsg;

    public ResponseMessage(String responseCode, String responseMsg, String myselfResponseMsg)
    {
        this.responseCode = responseCode;
        this.responseMsg = responseMsg;
        this.myselfResponseMsg = myselfResponseMsg;
    }

    public String getResponseCode()
    {
        return responseCode;
    }

    public String getResponseMsg()
    {
        return responseMsg;
    }

    public String getMyselfResponseMsg()
    {
        return myselfResponseMsg;
    }
}
