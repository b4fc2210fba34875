/*
 * Carries the install records returned by a query as a list of SoftwareInstallInfoBean, together
 * with an int error code, both set through setters.
 */
package com.misator.ame.vmadapter.itfc.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.vmadapter.itfc.model.SoftwareInstallInfoBean;

import java.util.List;

/**
 * Response to a query of the stored software install records.
 */
public class DescribeInstallInfoResponse extends Response {

    private static final long serialVersionUID = 7704373879388246813L;

    /**
     * Unlike most of the other responses there is no error-message map here, so this code alone
     * reports a failure.
     */
    private int errorCode;

    private List<SoftwareInstallInfoBean> installInfoList;

    public DescribeInstallInfoResponse() {
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setInstallInfoList(List<SoftwareInstallInfoBean> installInfoList) {
        this.installInfoList = installInfoList;
    }

    @Override
    public String toString() {
        // The list prints through its own toString, so an unset list appears as
        // "installInfoList=null".
        return "DescribeInstallInfoResponse [" + "errorCode=" + errorCode + ", "
                + "installInfoList=" + installInfoList + "]";
    }
}
