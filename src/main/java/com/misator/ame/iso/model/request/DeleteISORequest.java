/*
 * Serializable request naming the ISO to delete by its boxed ID.
 */
package com.misator.ame.iso.model.request;

import java.io.Serializable;

/**
 * Request to delete an ISO and its file.
 */
public class DeleteISORequest implements Serializable {

    private static final long serialVersionUID = -8043312580672431504L;

    /**
     * Boxed Long, so an unset ID stays null instead of 0.
     */
    private Long isoID;

    public DeleteISORequest() {
    }

    public Long getIsoID() {
        return isoID;
    }

    public void setIsoID(Long isoID) {
        this.isoID = isoID;
    }
}
