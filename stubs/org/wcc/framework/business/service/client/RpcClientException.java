// Stand-in for the application framework's remote call client: a remote call that failed, its
// message carrying the remote exception after "Caused by: ".
package org.wcc.framework.business.service.client;

public class RpcClientException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public RpcClientException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
