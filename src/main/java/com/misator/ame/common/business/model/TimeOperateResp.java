/*
 * Groups up to three time results: a GetCurrentUtcTimeResp, a TransformUTC2DSTResp and a
 * GetLongByUtcResp. Each sits in its own package-private field, exposed through a getter/setter
 * pair and left null unless set. toString prints all three, showing null for any result not filled
 * in.
 */
package com.misator.ame.common.business.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true, value = { "hibernateLazyInitializer", "handler" })
public class TimeOperateResp implements  Serializable {

    private static final long serialVersionUID = -3542902433653294503L;

    GetCurrentUtcTimeResp currentUtcTime;
    TransformUTC2DSTResp  transformUTC2DST;
    GetLongByUtcResp          getLongByUtc;
    public GetCurrentUtcTimeResp getCurrentUtcTime() {
        return currentUtcTime;
    }
    public void setCurrentUtcTime(GetCurrentUtcTimeResp currentUtcTime) {
        this.currentUtcTime = currentUtcTime;
    }
    public TransformUTC2DSTResp getTransformUTC2DST() {
        return transformUTC2DST;
    }
    public void setTransformUTC2DST(TransformUTC2DSTResp transformUTC2DST) {
        this.transformUTC2DST = transformUTC2DST;
    }
    // The doubled get in this name yields the bean property getLongByUtc, which matches the field
    // name.
    public GetLongByUtcResp getGetLongByUtc() {
        return getLongByUtc;
    }
    public void setGetLongByUtc(GetLongByUtcResp getLongByUtc) {
        this.getLongByUtc = getLongByUtc;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TimeOperateResp [currentUtcTime=");
        builder.append(currentUtcTime);
        builder.append(", transformUTC2DST=");
        builder.append(transformUTC2DST);
        builder.append(", getLongByUtc=");
        builder.append(getLongByUtc);
        builder.append("]");
        return builder.toString();
    }

    
}
