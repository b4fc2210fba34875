package com.misator.ame.iso.model.request;

import com.misator.ame.iso.model.ISOInfo;

import java.io.Serializable;

/**
 * Request to update an ISO: its non-null fields are written.
 */
public class UpdateISORequest implements Serializable {

    private static final long serialVersionUID = -4439506060824934551L;

    private ISOInfo iso;

    public UpdateISORequest() {
    }

    public ISOInfo getIso() {
        return iso;
    }

    public void setIso(ISOInfo iso) {
        this.iso = iso;
    }
}
