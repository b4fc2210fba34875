/*
 * Returns the requested packages as a list of SoftwareInfo on top of the Response result fields.
 */
package com.misator.ame.deployment.itfc.software.model.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.deployment.itfc.software.data.SoftwareInfo;

import java.util.List;

/**
 * Answers with the software packages asked for.
 */
public class BatchDescribeSoftwareInfoResponse extends Response {
    private static final long serialVersionUID = 5023859523250860899L;

    /**
     * Stays null until set, so an unfilled response has no list rather than an empty one.
     */
    private List<SoftwareInfo> softwareList;

    public List<SoftwareInfo> getSoftwareList() {
        return softwareList;
    }

    public void setSoftwareList(List<SoftwareInfo> softwareList) {
        this.softwareList = softwareList;
    }
}
