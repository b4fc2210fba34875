/*
 * Describes one operation to append to an application's log: the application ID, operator,
 * operation type and status, plus optional detail and the objects involved. The four-argument
 * constructor fills the required part; detail and objects are set afterwards through their
 * setters.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.deployment.itfc.common.CheckRequest;
import com.misator.ame.deployment.itfc.stack.model.data.AppObjectInfo;
import com.misator.ame.deployment.itfc.stack.model.data.Detail;
import com.misator.ame.deployment.itfc.stack.model.types.OpStatus;
import com.misator.ame.deployment.itfc.stack.model.types.OpType;

import java.util.List;

/**
 * Records an operation in an application's log.
 */
public class RecordAppLogRequest extends CheckRequest {
    private static final long serialVersionUID = -1009677480086962955L;

    private String appID;

    private String operator;

    private OpType operationType;

    private OpStatus status;

    private Detail detail;

    /**
     * Written by setAppObjects but read through getObjectInfos, not a getter named after the
     * field.
     */
    private List<AppObjectInfo> appObjects;

    public RecordAppLogRequest() {
    }

    /**
     * Sets no inherited field. Detail and the object list stay null until their setters run.
     */
    public RecordAppLogRequest(String appID, String operator, OpType operationType, OpStatus status) {
        this.appID = appID;
        this.operator = operator;
        this.operationType = operationType;
        this.status = status;
    }

    public String getAppID() {
        return appID;
    }

    public String getOperator() {
        return operator;
    }

    public OpType getOperationType() {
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

    public void setAppObjects(List<AppObjectInfo> appObjects) {
        this.appObjects = appObjects;
    }

    /**
     * Returns the stored list itself, so later changes the caller makes to that list show in the
     * request.
     */
    public List<AppObjectInfo> getObjectInfos() {
        return appObjects;
    }
}
