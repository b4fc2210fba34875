package com.misator.ame.deployment.itfc.model;

/**
 * Sort direction of a query; the name is written into the order by clause as it is.
 */
public enum ResourceOrderType {
    ASC,

    DESC
}
