/*
 * Asks for the details of VMs of a stack by resource ID, carrying a list of IDs on top of
 * VmRequest's stack and user fields. There is only a no-argument constructor, so the ID list is
 * set only through setVmIdlist.
 */
package com.misator.ame.vmadapter.itfc.request;

import java.util.List;

/**
 * Request for the details of VMs of a stack, by resource ID.
 */
public class DescribeVmDetailInfoRequest extends VmRequest {

    private static final long serialVersionUID = 4776031223439202765L;

    private List<String> vmIdlist;

    public DescribeVmDetailInfoRequest() {
    }

    public List<String> getVmIdlist() {
        return vmIdlist;
    }

    public void setVmIdlist(List<String> vmIdlist) {
        this.vmIdlist = vmIdlist;
    }

    @Override
    public String toString() {
        return "DescribeVmDetailInfoRequest [vmIdlist=" + vmIdlist + ", " + super.toString() + "]";
    }
}
