/*
 * Names the application, by instance number, and the user ID it is handed over to. Neither field
 * has a setter or constructor here.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.common.request.Request;

/**
 * Hands an application over to another user.
 */
public class TransferApplicationRequest extends Request {
    private static final long serialVersionUID = -316195165079798687L;

    private String instanceNum;

    private String transferUserId;

    public String getInstanceNum() {
        return instanceNum;
    }

    public String getTransferUserId() {
        return transferUserId;
    }
}
