/*
 * Response holding the current UTC time as a TimeStringFormat, which pairs a time string with a
 * day offset. Jackson skips unknown JSON properties and the two listed names when binding.
 */
package com.misator.ame.common.business.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true, value = { "hibernateLazyInitializer", "handler" })
public class GetCurrentUtcTimeResp implements Serializable {

    private static final long serialVersionUID = 5998467621191128570L;

    // Null until setTimeFormat is called, and toString prints null in that case.
    private TimeStringFormat timeFormat;

    public TimeStringFormat getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(TimeStringFormat timeFormat) {
        this.timeFormat = timeFormat;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("GetCurrentUtcTimeResp [timeFormat=");
        builder.append(timeFormat);
        builder.append("]");
        return builder.toString();
    }

   
}
