/*
 * Bundles one page of application log entries with a total count and page details, on top of the
 * inherited result code.
 */
package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;
import com.misator.ame.deployment.itfc.common.PageResultInfo;
import com.misator.ame.deployment.itfc.stack.model.data.AppLogInfo;

import java.util.List;

/**
 * One page of the application log.
 */
public class DescribeAppLogListResponse extends CheckResponse {
    private static final long serialVersionUID = 387864359037793452L;

    private int total;

    private List<AppLogInfo> appLogs;

    private PageResultInfo pageResult;

    public DescribeAppLogListResponse() {
    }

    /**
     * Sets the inherited result code first, then stores the total, list and page info exactly as
     * given; the list is held by reference, so later changes to it show through.
     */
    public DescribeAppLogListResponse(String resCode, int total, List<AppLogInfo> appLogs,
            PageResultInfo pageResult) {
        setResCode(resCode);
        this.total = total;
        this.appLogs = appLogs;
        this.pageResult = pageResult;
    }
}
