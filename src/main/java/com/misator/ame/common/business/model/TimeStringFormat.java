/*
 * Pairs a formatted time string with a whole-day offset. It serves as the payload of
 * GetCurrentUtcTimeResp and TransformUTC2DSTResp, and Jackson ignores unknown JSON properties and
 * the two listed names when binding it.
 */
package com.misator.ame.common.business.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true, value = { "hibernateLazyInitializer", "handler" })
public class TimeStringFormat implements Serializable {

    private static final long serialVersionUID = 6836070845282737000L;

    private String stringTimeFormat;
    // A plain int that defaults to 0 when never set; nothing here limits its range or sign.
    private int dayOffset;

    public String getStringTimeFormat() {
        return stringTimeFormat;
    }

    public void setStringTimeFormat(String stringTimeFormat) {
        this.stringTimeFormat = stringTimeFormat;
    }

    public int getDayOffset() {
        return dayOffset;
    }

    public void setDayOffset(int dayOffset) {
        this.dayOffset = dayOffset;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TimeStringFormat [stringTimeFormat=");
        builder.append(stringTimeFormat);
        builder.append(", dayOffset=");
        builder.append(dayOffset);
        builder.append("]");
        return builder.toString();
    }

    
    
}
