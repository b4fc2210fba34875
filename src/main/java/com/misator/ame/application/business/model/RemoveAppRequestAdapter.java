/*
 * Wraps a single vppID value for an app removal request.
 */
package com.misator.ame.application.business.model;

public class RemoveAppRequestAdapter {
    public RemoveAppRequestAdapter(String vppID) {
        this.vppID = vppID;
    }

    public String getVppID() {
        return vppID;
    }

    public void setVppID(String vppID) {
        this.vppID = vppID;
    }

    private String vppID;
}
