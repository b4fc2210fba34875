package com.misator.ame.vlb.model.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.vlb.model.VLBListener;

import java.util.List;

/**
 * Response to a query of the listeners a VM is bound to: the IP and its listeners.
 */
public class DescribeVmVlbResponse extends Response {

    private static final long serialVersionUID = -9201144559876669221L;

    private String ip;

    private List<VLBListener> vlbListenerList;

    public DescribeVmVlbResponse() {
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setVlbListenerList(List<VLBListener> vlbListenerList) {
        this.vlbListenerList = vlbListenerList;
    }

    @Override
    public String toString() {
        return "DescribeVmVlbResponse [ip=" + ip + ", vlbListenerList=" + vlbListenerList + ", " + super.toString() + "]";
    }
}
