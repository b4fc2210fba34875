/*
 * Response carrying a list of package infos, plus the result fields of the common Response.
 */
package com.misator.ame.installing.itfc.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.installing.itfc.model.SoftwareInfo;

import java.util.List;

/**
 * Response to a describe of software packages.
 */
public class DescribeSoftwareResponse extends Response {

    private static final long serialVersionUID = 7562232151195414404L;

    /**
     * Null until set; the same list object is stored and returned.
     */
    private List<SoftwareInfo> softwareInfoList;

    public DescribeSoftwareResponse() {
    }

    public List<SoftwareInfo> getSoftwareInfoList() {
        return softwareInfoList;
    }

    public void setSoftwareInfoList(List<SoftwareInfo> softwareInfoList) {
        this.softwareInfoList = softwareInfoList;
    }
}
