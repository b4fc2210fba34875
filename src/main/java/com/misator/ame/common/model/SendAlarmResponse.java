/*
 * Serializable response model holding an integer error code and a LanguageDesc description.
 * Jackson ignores unknown JSON properties when reading it and omits null fields when writing it,
 * so a null errorDsc is left out of the output.
 */
package com.misator.ame.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SendAlarmResponse implements Serializable
{
    private static final long serialVersionUID = 9082481326088436076L;
    
    /**
     * A primitive int is never null, so NON_NULL always writes it, and it reads as 0 when the JSON
     * has no errorCode.
     */
    private int errorCode;
    
    public LanguageDesc errorDsc;

    /**
     * @return 返回 errorCode。
     */
    public int getErrorCode()
    {
        return errorCode;
    }

    /**
     * @param 设置 errorCode 为 errorCode。
     */
    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    /**
     * @return 返回 errorDsc。
     */
    public LanguageDesc getErrorDsc()
    {
        return errorDsc;
    }

    /**
     * @param 设置 errorDsc 为 errorDsc。
     */
    public void setErrorDsc(LanguageDesc errorDsc)
    {
        this.errorDsc = errorDsc;
    }

    /**
     * Prints both fields; errorDsc is rendered through its own toString, or as "null".
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("SendAlarmResponse [errorCode=");
        builder.append(errorCode);
        builder.append(", errorDsc=");
        builder.append(errorDsc);
        builder.append("]");
        return builder.toString();
    }
    
    
}
