/*
 * Pairs one page of resources with its paging result, the counterpart of the pageInfo in
 * DescribeResourcesRequest.
 */
package com.misator.ame.deployment.itfc.software.model.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.deployment.itfc.common.PageResultInfo;
import com.misator.ame.deployment.itfc.model.Resource;

import java.util.List;

/**
 * Answers with one page of resources and where it stands.
 */
public class DescribeResourcesResponse extends Response {
    private static final long serialVersionUID = -5982087432064257281L;

    /**
     * Holds Resource objects, the same model type that the condition-based software lookup answers
     * with.
     */
    private List<Resource> resources;

    /**
     * Set independently of resources; both fields start null.
     */
    private PageResultInfo pageResultInfo;

    public List<Resource> getResources() {
        return resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }

    public PageResultInfo getPageResultInfo() {
        return pageResultInfo;
    }

    public void setPageResultInfo(PageResultInfo pageResultInfo) {
        this.pageResultInfo = pageResultInfo;
    }
}
