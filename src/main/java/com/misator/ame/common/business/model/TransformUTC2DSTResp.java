/*
 * Response wrapping the transformed time as a TimeStringFormat. Jackson ignores unknown JSON
 * properties and the two listed names.
 */
package com.misator.ame.common.business.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true, value = { "hibernateLazyInitializer", "handler" })
public class TransformUTC2DSTResp implements Serializable {

    private static final long serialVersionUID = 7621510106824712085L;

    // Package-private and null until setTimeFormat is called, in which case toString prints null.
    TimeStringFormat timeFormat;

    public TimeStringFormat getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(TimeStringFormat timeFormat) {
        this.timeFormat = timeFormat;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TransformUTC2DSTResp [timeFormat=");
        builder.append(timeFormat);
        builder.append("]");
        return builder.toString();
    }

    

}
