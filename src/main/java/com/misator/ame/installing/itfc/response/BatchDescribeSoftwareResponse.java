/*
 * Response whose map keys software IDs to their package info; extending the common Response also
 * gives callers its result fields.
 */
package com.misator.ame.installing.itfc.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.installing.itfc.model.SoftwareInfo;

import java.util.Map;

/**
 * Response to a batch describe of software packages: the packages by software ID.
 */
public class BatchDescribeSoftwareResponse extends Response {

    private static final long serialVersionUID = 8588166250021136679L;

    /**
     * Null until set; the setter keeps the caller's map object itself rather than a copy.
     */
    private Map<String, SoftwareInfo> softwareInfoMap;

    public BatchDescribeSoftwareResponse() {
    }

    public Map<String, SoftwareInfo> getSoftwareInfoMap() {
        return softwareInfoMap;
    }

    public void setSoftwareInfoMap(Map<String, SoftwareInfo> softwareInfoMap) {
        this.softwareInfoMap = softwareInfoMap;
    }
}
