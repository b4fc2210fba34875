/*
 * Returns one page of applications with a total count and page details, on top of the inherited
 * result code. The count, page info and list are set independently, so nothing here ties totalNum
 * to the size of the list.
 */
package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;
import com.misator.ame.deployment.itfc.common.PageResultInfo;
import com.misator.ame.deployment.itfc.stack.model.data.InstanceInfo;

import java.util.List;

/**
 * One page of applications (service instances).
 */
public class DescribeServiceInstanceListResponse extends CheckResponse {
    private static final long serialVersionUID = -357350919593271299L;

    private int totalNum;

    private PageResultInfo pageResult;

    private List<InstanceInfo> serviceInstanceList;

    public DescribeServiceInstanceListResponse() {
    }

    /**
     * Sets only the inherited result code; totalNum stays 0, and the page info and list stay null
     * until their setters run.
     */
    public DescribeServiceInstanceListResponse(String resCode) {
        setResCode(resCode);
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setPageResult(PageResultInfo pageResult) {
        this.pageResult = pageResult;
    }

    public void setServiceInstanceList(List<InstanceInfo> serviceInstanceList) {
        this.serviceInstanceList = serviceInstanceList;
    }
}
