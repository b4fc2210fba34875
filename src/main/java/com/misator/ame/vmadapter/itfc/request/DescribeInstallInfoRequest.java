package com.misator.ame.vmadapter.itfc.request;

import java.io.Serializable;

/**
 * Request for every stored software install record.
 */
public class DescribeInstallInfoRequest implements Serializable {

    private static final long serialVersionUID = -6338791652575886589L;

    public DescribeInstallInfoRequest() {
    }
}
