/*
 * Request carrying a single UTC time string to be turned into a long value. Jackson ignores
 * unknown JSON properties and the two listed names.
 */
package com.misator.ame.common.business.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true, value = { "hibernateLazyInitializer", "handler" })
public class GetLongByUTCReq implements Serializable {

    private static final long serialVersionUID = 3316894631779433642L;

    // Package-private, so classes in this package can reach it without the getter. No format check
    // is done here.
    String utcTimeFormat;

    public String getUtcTimeFormat() {
        return utcTimeFormat;
    }

    public void setUtcTimeFormat(String utcTimeFormat) {
        this.utcTimeFormat = utcTimeFormat;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("GetLongByUTCReq [utcTimeFormat=");
        builder.append(utcTimeFormat);
        builder.append("]");
        return builder.toString();
    }

    
    
    
}
