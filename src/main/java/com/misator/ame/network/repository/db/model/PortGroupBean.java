/*
 * Carries one port group record as a serializable holder of nine string fields: identifiers, name,
 * resource key, creation time, status, description, a status error code and error message
 * parameters. Callers fill it through the six-argument constructor or through the setters. The
 * constructor leaves status and the two error fields null, so they must be set separately, as the
 * service in this document does for status before inserting. No field is validated or converted,
 * and toString renders all nine for logging.
 */
package com.misator.ame.network.repository.db.model;

import java.io.Serializable;

public class PortGroupBean implements Serializable {
    /**
     * A fixed serial version keeps serialized instances readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -5818825827425235434L;
    
    private String portGroupId;
    
    private String portGroupInstanceId;
    
    private String portGroupName;
    
    private String resourceKey;

    /**
     * Held as a string rather than a date type; the service in this document fills it with the
     * current UTC time when it builds a record to insert.
     */
    private String createdTime;
    
    /**
     * Neither constructor sets this field, so only setStatus assigns it.
     */
    private String status;
    
    private String description;
    
    /**
     * Like errorMessageParameters below, no constructor sets this field, so it stays null until
     * its setter is called.
     */
    private String statusErrorCode;
    
    private String errorMessageParameters;
    
    /**
     * 构造函数
     */
    public PortGroupBean()
    {
        
    }
    
    /**
     * 构造函数
     * 
     * @param portGroupId
     * @param portGroupInstanceId
     * @param portGroupName
     * @param resourceKey
     * @param description
     * @param createdTime
     */
    public PortGroupBean(String portGroupId, String portGroupInstanceId, String portGroupName, String resourceKey, String description, String createdTime)
    {
        // Arguments come in the order id, instance id, name, resource key, description, created
        // time, which differs from the field declaration order, so positional callers must follow
        // this list.
        this.portGroupId = portGroupId;
        this.portGroupInstanceId = portGroupInstanceId;
        this.portGroupName = portGroupName;
        this.resourceKey = resourceKey;
        this.description = description;
        this.createdTime = createdTime;
    }

    /**
     * getPortGroupId
     * 
     * @return portGroupId java.lang.String
     */
    public String getPortGroupId()
    {
        return portGroupId;
    }

    /**
     * setportGroupId
     * 
     * @param portGroupId void
     */
    public void setPortGroupId(String portGroupId)
    {
        this.portGroupId = portGroupId;
    }

    /**
     * getresourceKey
     * 
     * @return resourceKey java.lang.String
     */
    public String getResourceKey()
    {
        return resourceKey;
    }

    /**
     * setresourceKey
     * 
     * @param resourceKey void
     */
    public void setResourceKey(String resourceKey)
    {
        this.resourceKey = resourceKey;
    }

    /**
     * getportGroupInstanceId
     * 
     * @return portGroupInstanceId java.lang.String
     */
    public String getPortGroupInstanceId()
    {
        return portGroupInstanceId;
    }

    /**
     * setportGroupInstanceId
     * 
     * @param portGroupInstanceId void
     */
    public void setPortGroupInstanceId(String portGroupInstanceId)
    {
        this.portGroupInstanceId = portGroupInstanceId;
    }

    /**
     * getportGroupName
     * 
     * @return portGroupName java.lang.String
     */
    public String getPortGroupName()
    {
        return portGroupName;
    }

    /**
     * setportGroupName
     * 
     * @param portGroupName void
     */
    public void setPortGroupName(String portGroupName)
    {
        this.portGroupName = portGroupName;
    }

    /**
     * getcreatedTime
     * 
     * @return createdTime java.lang.String
     */
    public String getCreatedTime()
    {
        return createdTime;
    }

    /**
     * setcreatedTime
     * 
     * @param createdTime void
     */
    public void setCreatedTime(String createdTime)
    {
        this.createdTime = createdTime;
    }

    /**
     * getstatus
     * 
     * @return status java.lang.String
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * setstatus
     * 
     * @param status void
     */
    public void setStatus(String status)
    {
        this.status = status;
    }

    /**
     * getdescription
     * 
     * @return description java.lang.String
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * setdescription
     * 
     * @param description void
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * getstatusErrorCode
     * 
     * @return statusErrorCode java.lang.String
     */
    public String getStatusErrorCode()
    {
        return statusErrorCode;
    }

    /**
     * setstatusErrorCode
     * 
     * @param statusErrorCode void
     */
    public void setStatusErrorCode(String statusErrorCode)
    {
        this.statusErrorCode = statusErrorCode;
    }

    /**
     * geterrorMessageParameters
     * 
     * @return errorMessageParameters java.lang.String
     */
    public String getErrorMessageParameters()
    {
        return errorMessageParameters;
    }

    /**
     * seterrorMessageParameters
     * 
     * @param errorMessageParameters void
     */
    public void setErrorMessageParameters(String errorMessageParameters)
    {
        this.errorMessageParameters = errorMessageParameters;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Output has the form PortGroupBean [portGroupId=..., ..., errorMessageParameters=...].
        // StringBuilder.append prints a null field as the text null, so unset fields never cause
        // an exception here.
        sb.append("PortGroupBean [");
        sb.append("portGroupId=").append(portGroupId).append(", ");
        sb.append("portGroupInstanceId=").append(portGroupInstanceId).append(", ");
        sb.append("portGroupName=").append(portGroupName).append(", ");
        sb.append("resourceKey=").append(resourceKey).append(", ");
        sb.append("createdTime=").append(createdTime).append(", ");
        sb.append("status=").append(status).append(", ");
        sb.append("description=").append(description).append(", ");
        sb.append("statusErrorCode=").append(statusErrorCode).append(", ");
        sb.append("errorMessageParameters=").append(errorMessageParameters).append("]");
        return sb.toString();
    }
    
}
