package com.misator.ame.deployment.itfc.common;

import com.misator.ame.common.request.Request;

/**
 * Base of the requests whose caller is authorized before they run: the operation the caller is
 * checked for and, once the check has passed, the caller's user type.
 */
public class CheckRequest extends Request {
    private static final long serialVersionUID = -8599153866319099804L;

    /**
     * Operation the caller must be allowed to perform.
     */
    private String operationId;

    /**
     * Type code of the calling user, set by the authorization step.
     */
    private String userType;

    public CheckRequest() {
    }

    public CheckRequest(String userID, String userRole) {
        super(userID, userRole);
    }

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
