package com.misator.ame.iso.model.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.deployment.itfc.common.PageResultInfo;
import com.misator.ame.iso.model.ISOInfo;

import java.util.List;

/**
 * Response to an ISO query: the ISOs found and the page they are on.
 */
public class QueryISOResponse extends Response {

    private static final long serialVersionUID = -656278953283527599L;

    private List<ISOInfo> isoInfos;

    private PageResultInfo pageInfo;

    public QueryISOResponse() {
    }

    public void setIsoInfos(List<ISOInfo> isoInfos) {
        this.isoInfos = isoInfos;
    }

    public void setPageInfo(PageResultInfo pageInfo) {
        this.pageInfo = pageInfo;
    }
}
