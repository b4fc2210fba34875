/*
 * Carries the listener list that a describe finds, alongside the inherited Response state; the
 * list is stored as given, with no copy made.
 */
package com.misator.ame.vlb.model.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.vlb.model.VLBListener;

import java.util.List;

/**
 * Response to a load balancer listener query.
 */
public class DescribeVlbResponse extends Response {

    private static final long serialVersionUID = -2684664942265976692L;

    private List<VLBListener> vlbListenerList;

    public DescribeVlbResponse() {
    }

    public void setVlbListenerList(List<VLBListener> vlbListenerList) {
        this.vlbListenerList = vlbListenerList;
    }
}
