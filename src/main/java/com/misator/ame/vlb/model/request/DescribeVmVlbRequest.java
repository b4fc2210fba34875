package com.misator.ame.vlb.model.request;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * Request for the load balancer listeners a VM is bound to, for one IP of it or for all.
 */
public class DescribeVmVlbRequest implements Serializable {

    private static final long serialVersionUID = 3918780471255360094L;

    private String vmId;

    private String ip;

    public DescribeVmVlbRequest() {
    }

    public String getVmId() {
        return vmId;
    }

    public void setVmId(String vmId) {
        this.vmId = vmId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * The VM ID must be given; the IP is optional.
     *
     * @return true when the request is valid
     */
    public boolean check() {
        return !StringUtils.isEmpty(vmId);
    }

    @Override
    public String toString() {
        return "DescribeVmVlbRequest [vmId=" + vmId + ", ip=" + ip + "]";
    }
}
