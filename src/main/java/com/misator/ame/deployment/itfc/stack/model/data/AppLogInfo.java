/*
 * Records one application operation log entry: who did what to which application, its status and
 * times, and optional failure and detail texts. The short constructor suits an entry just started
 * and sets only the application, start time, operation, operator and status; the long one fills
 * every field except appObjects. Only detail and appObjects can change after construction.
 */
package com.misator.ame.deployment.itfc.stack.model.data;

import com.misator.ame.deployment.itfc.stack.model.types.OpStatus;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of an application's operation log.
 */
public class AppLogInfo implements Serializable {
    private static final long serialVersionUID = -140694783576317181L;

    /**
     * Primitive long, so entries built by the short or the empty constructor hold 0 here.
     */
    private long appLogIndex;

    private String appID;

    private String operator;

    private String operationType;

    private OpStatus status;

    private String startTime;

    private String updateTime;

    private FailReason failReason;

    private Detail detail;

    private List<AppObjectInfo> appObjects;

    public AppLogInfo() {
    }

    /**
     * Argument order here is appID, startTime, operationType, operator, while the long constructor
     * takes operator before operationType; both are strings, so a swap still compiles.
     */
    public AppLogInfo(String appID, String startTime, String operationType, String operator,
            OpStatus status) {
        this.appID = appID;
        this.startTime = startTime;
        this.operationType = operationType;
        this.operator = operator;
        this.status = status;
    }

    public AppLogInfo(long appLogIndex, String appID, String operator, String operationType,
            OpStatus status, String startTime, String updateTime, FailReason failReason,
            Detail detail) {
        this.appLogIndex = appLogIndex;
        this.appID = appID;
        this.operator = operator;
        this.operationType = operationType;
        this.status = status;
        this.startTime = startTime;
        this.updateTime = updateTime;
        this.failReason = failReason;
        this.detail = detail;
    }

    public long getAppLogIndex() {
        return appLogIndex;
    }

    public String getAppID() {
        return appID;
    }

    public String getOperator() {
        return operator;
    }

    public String getOperationType() {
        return operationType;
    }

    public OpStatus getStatus() {
        return status;
    }

    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public List<AppObjectInfo> getAppObjects() {
        return appObjects;
    }

    public void setAppObjects(List<AppObjectInfo> appObjects) {
        this.appObjects = appObjects;
    }
}
