/*
 * Returns history items of an application's metrics with a total count; total and items are set
 * separately, so nothing here makes total equal items.size().
 */
package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;
import com.misator.ame.deployment.itfc.stack.model.data.QueryAppInspectInfo;

import java.util.List;

/**
 * History of performance metrics of an application.
 */
public class QueryAppInscpectResponce extends CheckResponse {
    private static final long serialVersionUID = 475840547771956026L;

    private int total;

    private List<QueryAppInspectInfo> items;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setItems(List<QueryAppInspectInfo> items) {
        this.items = items;
    }
}
