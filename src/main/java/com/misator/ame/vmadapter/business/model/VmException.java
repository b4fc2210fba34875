/*
 * Checked exception that always carries an int error code and, depending on the constructor used,
 * a message, the affected VM instance ID, message parameters or an underlying cause. Each
 * constructor fills only its own extra fields, so callers reading the instance ID or params must
 * allow for null.
 */
package com.misator.ame.vmadapter.business.model;

/**
 * VmException
 */
public class VmException extends Exception
{
    private static final long serialVersionUID = 4665229403476379943L;
    
    private int errorCode;
    
    private String vmInstanceID;
    
    private String[] params;
    
    /**
     * Sets only the code; message, cause, instance ID and params all stay null.
     */
    public VmException(int errorCode)
    {
        this.errorCode = errorCode;
    }
    
    public VmException(int errorCode, String errorMsg)
    {
        super(errorMsg);
        setErrorCode(errorCode);
    }
    
    public VmException(int errorCode, String errorMsg, String vmInstanceID)
    {
        super(errorMsg);
        setErrorCode(errorCode);
        setVmInstanceID(vmInstanceID);
    }
    
    /**
     * The params array comes before the message here, while the instance ID constructor takes the
     * message first.
     */
    public VmException(int errorCode, String[] params, String message)
    {
        super(message);
        setErrorCode(errorCode);
        setParams(params);
    }
    
    /**
     * Keeps the underlying cause for the stack trace; instance ID and params stay null.
     */
    public VmException(int errorCode, String message, Throwable cause)
    {
        super(message, cause);
        setErrorCode(errorCode);
    }
    
    /**
     * @param errorCode the errorCode to set
     */
    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }
    
    /**
     * @return the errorCode
     */
    public int getErrorCode()
    {
        return errorCode;
    }
    
    /**
     * @param vmInstanceID the vmInstanceID to set
     */
    public void setVmInstanceID(String vmInstanceID)
    {
        this.vmInstanceID = vmInstanceID;
    }
    
    /**
     * @return the vmInstanceID
     */
    public String getVmInstanceID()
    {
        return vmInstanceID;
    }
    
    /**
     * @param params the params to set
     */
    public void setParams(String[] params)
    {
        this.params = params;
    }
    
    /**
     * @return the params
     */
    public String[] getParams()
    {
        // Returns the stored array reference itself, so changes made by the caller are seen by the
        // exception.
        return params;
    }
}
