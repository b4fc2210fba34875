/*
 * Response carrying one long value derived from a UTC time. Jackson ignores unknown JSON
 * properties and the two listed names.
 */
package com.misator.ame.common.business.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true, value = { "hibernateLazyInitializer", "handler" })
public class GetLongByUtcResp implements Serializable {

    private static final long serialVersionUID = -7049296779813538875L;
    // As a primitive it reads 0 when never set, so an unset result cannot be told apart from a
    // real zero.
    private long longTimeFormat;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("GetLongByUtcResp [longTimeFormat=");
        builder.append(longTimeFormat);
        builder.append("]");
        return builder.toString();
    }

    public long getLongTimeFormat() {
        return longTimeFormat;
    }

    public void setLongTimeFormat(long longTimeFormat) {
        this.longTimeFormat = longTimeFormat;
    }

    
    
    
}
