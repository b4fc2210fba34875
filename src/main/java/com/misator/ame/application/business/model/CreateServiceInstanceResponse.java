/*
 * Holds the result of a service instance creation: the stack ID, an error code and a map of error
 * reasons. The constructor fixes all three, and there are no setters.
 */
package com.misator.ame.application.business.model;

import java.util.Map;

public class CreateServiceInstanceResponse {
    private static final long serialVersionUID = -8176815076444370561L;

    private String stackID;

    private String errorCode;

    private Map<String, String> errorMessage;

    /**
     * 返回结果
     */
    public CreateServiceInstanceResponse(String stackID, String errorCode, Map<String, String> reasonMap) {

        this.stackID = stackID;
        this.errorCode = errorCode;
        // The reason map is stored as given, so changes the caller makes to it later show through
        // getErrorMessage.
        this.errorMessage = reasonMap;

    }

    /**
     * 
     * @return String 对象
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * 
     * @return String 对象
     */
    public String getStackID() {
        return stackID;
    }

    /**
     * 
     * @return Map<String,String> 对象
     */
    public Map<String, String> getErrorMessage() {
        return errorMessage;
    }


}
