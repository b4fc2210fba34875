// Stand-in for the platform's REST client: the error that a REST peer answers, its code and
// message.
package com.huawei.goku.framework.common.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The error a REST peer answers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RootResponse
{
    private String code;

    private String message;

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
