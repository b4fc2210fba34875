package com.misator.ame.iso.model.request;

import com.misator.ame.iso.model.ISOInfo;

import java.io.Serializable;

/**
 * Request to create an ISO from an uploaded file.
 */
public class CreateISORequest implements Serializable {

    private static final long serialVersionUID = 5825795538864907766L;

    private ISOInfo iso;

    public CreateISORequest() {
    }

    public ISOInfo getIso() {
        return iso;
    }

    public void setIso(ISOInfo iso) {
        this.iso = iso;
    }
}
