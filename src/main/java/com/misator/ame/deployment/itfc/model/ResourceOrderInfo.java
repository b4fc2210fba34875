/*
 * Serializable pair of a column key and a sort direction for ordering query results; both are null
 * until set.
 */
package com.misator.ame.deployment.itfc.model;

import java.io.Serializable;

/**
 * One sort key of a query: the column and the direction.
 */
public class ResourceOrderInfo implements Serializable {
    private static final long serialVersionUID = -944873273087870942L;

    private String orderKey;

    /**
     * An enum, so it holds only ASC or DESC, or null when never set.
     */
    private ResourceOrderType orderType;

    public String getOrderKey() {
        return orderKey;
    }

    public void setOrderKey(String orderKey) {
        this.orderKey = orderKey;
    }

    public ResourceOrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(ResourceOrderType orderType) {
        this.orderType = orderType;
    }
}
