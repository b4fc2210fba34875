package com.misator.ame.vlb.model.response;

import com.misator.ame.common.response.Response;

/**
 * Response to a query of a load balancer: its listener count and how many more VMs it can take.
 */
public class DescribeAvaliableNumInVlbResponse extends Response {

    private static final long serialVersionUID = -4605891282272174436L;

    private int listenerNum;

    private int avaliableBindVmNum;

    public DescribeAvaliableNumInVlbResponse() {
    }

    /**
     * @param listenerNum the number of listeners
     * @param avaliableBindVmNum the number of VMs that can still be bound
     */
    public DescribeAvaliableNumInVlbResponse(int listenerNum, int avaliableBindVmNum) {
        this.listenerNum = listenerNum;
        this.avaliableBindVmNum = avaliableBindVmNum;
    }

    public void setListenerNum(int listenerNum) {
        this.listenerNum = listenerNum;
    }

    public void setAvaliableBindVmNum(int avaliableBindVmNum) {
        this.avaliableBindVmNum = avaliableBindVmNum;
    }

    @Override
    public String toString() {
        return "DescribeAvaliableNumInVlbResponse [listenerNum=" + listenerNum + ", avaliableBindVmNum="
                + avaliableBindVmNum + "]";
    }
}
