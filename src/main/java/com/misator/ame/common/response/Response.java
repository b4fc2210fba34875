package com.misator.ame.common.response;

import java.io.Serializable;
import java.util.Map;

/**
 * Base of the engine's responses: the result code (0 for success), the error message in each
 * language keyed by language, and the parameters that were filled into it.
 */
public class Response implements Serializable
{
    private static final long serialVersionUID = -3306400713716587035L;

    private int result;

    private Map<String, String> errMsg;

    private String[] params;

    public Response()
    {
    }

    public int getResult()
    {
        return result;
    }

    public void setResult(int result)
    {
        this.result = result;
    }

    public Map<String, String> getErrMsg()
    {
        return errMsg;
    }

    public void setErrMsg(Map<String, String> errMsg)
    {
        this.errMsg = errMsg;
    }

    public String[] getParams()
    {
        return params;
    }

    public void setParams(String[] params)
    {
        this.params = params;
    }

    @Override
    public String toString()
    {
        return "result=" + result + ", errMsg=" + errMsg;
    }
}
