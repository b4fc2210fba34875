package com.misator.ame.vlb.model.request;

import com.misator.ame.vlb.model.VlbSearchModel;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * Request for the load balancer listeners of a VPC, or of every VPC of a VDC.
 */
public class DescribeVlbRequest implements Serializable {

    private static final long serialVersionUID = 2787908203048419076L;

    private String vpcID;

    private String vdcID;

    private VlbSearchModel search;

    public DescribeVlbRequest() {
    }

    public String getVpcID() {
        return vpcID;
    }

    public void setVpcID(String vpcID) {
        this.vpcID = vpcID;
    }

    public String getVdcID() {
        return vdcID;
    }

    public void setVdcID(String vdcID) {
        this.vdcID = vdcID;
    }

    public VlbSearchModel getSearch() {
        return search;
    }

    public void setSearch(VlbSearchModel search) {
        this.search = search;
    }

    /**
     * A VPC ID or a VDC ID must be given.
     *
     * @return true when the request is valid
     */
    public boolean check() {
        return !StringUtils.isEmpty(vpcID) || !StringUtils.isEmpty(vdcID);
    }

    @Override
    public String toString() {
        return "DescribeVlbRequest [vpcID=" + vpcID + ", vdcID=" + vdcID + ", search=" + search + "]";
    }
}
