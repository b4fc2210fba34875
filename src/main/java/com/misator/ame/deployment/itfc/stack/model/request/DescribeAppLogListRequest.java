/*
 * Describes one page of an application-log query. It holds search values keyed by
 * AppLogSearchAttr, a sort column with its ResourceOrderType, and a page given by first result and
 * page size.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.deployment.itfc.common.CheckRequest;
import com.misator.ame.deployment.itfc.model.ResourceOrderType;
import com.misator.ame.deployment.itfc.stack.model.types.AppLogSearchAttr;

import java.util.Map;

/**
 * Lists the log of applications, one page of it, searched and sorted.
 */
public class DescribeAppLogListRequest extends CheckRequest {
    private static final long serialVersionUID = 610129771158502370L;

    /**
     * Maps each search attribute to its value; because the attribute is the map key, each
     * attribute carries at most one value.
     */
    private Map<AppLogSearchAttr, String> searchCondition;

    private String columnName;

    private ResourceOrderType orderType;

    private int firstResult;

    private int pageSize;

    public Map<AppLogSearchAttr, String> getSearchCondition() {
        return searchCondition;
    }

    public String getColumnName() {
        return columnName;
    }

    public ResourceOrderType getOrderType() {
        return orderType;
    }

    public int getFirstResult() {
        return firstResult;
    }

    public int getPageSize() {
        return pageSize;
    }
}
