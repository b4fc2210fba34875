/*
 * Groups three time requests in one object: a GetLongByUTCReq, a GetCurrentUtcTimeReq and a
 * TransformUTC2DSTReq. Each sits in its own field, which stays null unless set. Jackson binds the
 * fields through the getter/setter pairs, ignores unknown properties, and toString prints all
 * three.
 */
package com.misator.ame.common.business.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true, value = { "hibernateLazyInitializer", "handler" })
public class TimeOperateReq implements Serializable {

    private static final long serialVersionUID = 2660994387475017191L;

    // Accessed through getGetLogByUTCReq and setGetLogByUTCReq, which by bean naming give the
    // property name getLogByUTCReq.
    GetLongByUTCReq   getLogByUTCReq;
    GetCurrentUtcTimeReq getCurrentUtcTimeReq;
    TransformUTC2DSTReq   transformUTC2DSTReq;
    public TransformUTC2DSTReq getTransformUTC2DSTReq() {
        return transformUTC2DSTReq;
    }

    public void setTransformUTC2DSTReq(TransformUTC2DSTReq transformUTC2DSTReq) {
        this.transformUTC2DSTReq = transformUTC2DSTReq;
    }

    public GetLongByUTCReq getGetLogByUTCReq() {
        return getLogByUTCReq;
    }

    public void setGetLogByUTCReq(GetLongByUTCReq getLogByUTCReq) {
        this.getLogByUTCReq = getLogByUTCReq;
    }

    public GetCurrentUtcTimeReq getGetCurrentUtcTimeReq() {
        return getCurrentUtcTimeReq;
    }

    public void setGetCurrentUtcTimeReq(GetCurrentUtcTimeReq getCurrentUtcTimeReq) {
        this.getCurrentUtcTimeReq = getCurrentUtcTimeReq;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TimeOperateReq [getLogByUTCReq=");
        builder.append(getLogByUTCReq);
        builder.append(", getCurrentUtcTimeReq=");
        builder.append(getCurrentUtcTimeReq);
        builder.append(", transformUTC2DSTReq=");
        builder.append(transformUTC2DSTReq);
        builder.append("]");
        return builder.toString();
    }

    
}
