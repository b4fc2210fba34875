// Stand-in for the infrastructure resource manager (another server): the answer to renaming an
// application.
package com.misator.extern.irm.rpool.vm.model.response;

import java.io.Serializable;

/**
 * The answer to renaming an application (a vApp).
 */
public class ModifyVappInfoResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private ResultCode resultCode;

    public ModifyVappInfoResponse()
    {
    }

    public ModifyVappInfoResponse(ResultCode resultCode)
    {
        this.resultCode = resultCode;
    }

    public ResultCode getResultCode()
    {
        return resultCode;
    }

    public void setResultCode(ResultCode resultCode)
    {
        this.resultCode = resultCode;
    }

    /**
     * The result of the rename; a rename that fails is answered with an error instead.
     */
    public enum ResultCode
    {
        SUCCESS(0);

        private final int code;

        ResultCode(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return code;
        }
    }
}
