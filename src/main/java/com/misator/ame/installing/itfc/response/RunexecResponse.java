/*
 * Response to a command run on a node that can also carry an error message text.
 */
package com.misator.ame.installing.itfc.response;

import com.misator.ame.common.response.Response;

/**
 * Response to a command run on a node.
 */
public class RunexecResponse extends Response {

    private static final long serialVersionUID = -6703498972935906479L;

    /**
     * Null unless the setter stores a message.
     */
    private String runexecErrormsg;

    public RunexecResponse() {
    }

    public void setRunexecErrormsg(String runexecErrormsg) {
        this.runexecErrormsg = runexecErrormsg;
    }
}
