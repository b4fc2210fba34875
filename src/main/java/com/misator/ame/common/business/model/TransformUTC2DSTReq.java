/*
 * Request carrying one UTC time string to be transformed. The string is stored as given, with no
 * parsing or validation here.
 */
package com.misator.ame.common.business.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true, value = { "hibernateLazyInitializer", "handler" })
public class TransformUTC2DSTReq implements Serializable{

    private static final long serialVersionUID = 2461186168004646006L;

    // Package-private and null until set, so other classes in this package can also reach it
    // directly.
    String utcTime;

    public String getUtcTime() {
        return utcTime;
    }

    public void setUtcTime(String utcTime) {
        this.utcTime = utcTime;
    }
     @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TransformUTC2DSTReq [utcTime=");
        builder.append(utcTime);
        builder.append("]");
        return builder.toString();
    }

    
}
