/*
 * Checked exception that carries an optional integer error code and an optional array of message
 * parameters alongside the usual message and cause. Constructors without a code argument leave the
 * code at -1. The parameters stay null unless the code-message-parameters constructor or
 * setErrorParas supplies them.
 */
package com.misator.ame.common.exceptions;

public class TemplateAnalysisException extends Exception
{
    private static final long serialVersionUID = -5897324117219410591L;
    
    /**
     * Left at -1 by every constructor that takes no code, so -1 is what callers read when none was
     * given.
     */
    private int errorCode = -1;
    
    private String[] errorParas = null;

    public String[] getErrorParas()
    {
        return errorParas;
    }

    public void setErrorParas(String[] errorParas)
    {
        this.errorParas = errorParas;
    }

    public TemplateAnalysisException()
    {
    }

    public TemplateAnalysisException(String message)
    {
        super(message);
    }
    
    public TemplateAnalysisException(int errorCode, String message)
    {
        super(message);
        this.errorCode = errorCode; 
    }

    public TemplateAnalysisException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    public TemplateAnalysisException(int errorCode, String message, Throwable cause)
    {
        super(message, cause);
        this.errorCode = errorCode; 
    }
    
    public TemplateAnalysisException(int errorCode, String message,String[] errorParas)
    {
        super(message);
        this.errorCode = errorCode;
        this.errorParas=errorParas;
    }
    
    public int getErrorCode()
    {
        return errorCode;
    }
}
