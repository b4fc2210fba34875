/*
 * Describes one resource row to be written for a stack: its type, physical ID, owning stack, a
 * description and its creation order. The constructor sets all five values once and there are no
 * setters. buildInsertSqlParameterSet turns them into a positional parameter set for an insert.
 */
package com.misator.ame.application.business.model;

import org.wcc.framework.persistence.access.operator.SqlParameterSet;

/**
 * 更新的资源对象
 *
 */
public class UpdateStackResourceInfo {
    /**
     * 资源类型
     */
    private String resourceType;

    /**
     * 资源物理id
     */
    private String physicalId;

    /**
     * 所属堆栈的id
     */
    private String stackID;

    /**
     * 描述信息
     */
    private String describe;

    /**
     * 创建顺序
     */
    private int createOrder;

    /**
     * 
     * @param resourceType String 对象
     * @param stackID String 对象
     * @param physicalId String 对象
     * @param createOrder int 对象
     * @param describe String 对象
     */
    public UpdateStackResourceInfo(String resourceType, String stackID,
        String physicalId, int createOrder, String describe) {
        super();
        this.resourceType = resourceType;
        this.stackID = stackID;
        this.physicalId = physicalId;
        this.createOrder = createOrder;
        this.describe = describe;
    }

    /**
     * 
     * @return SqlParameterSet 对象
     */
    public SqlParameterSet buildInsertSqlParameterSet() {
        // Parameters are positional, so the order stack ID, physical ID, resource type, create
        // order, description must match the placeholders of the insert statement this set is used
        // with. That order differs from the constructor's argument order.
        SqlParameterSet set = new SqlParameterSet();

        set.addParameter(this.stackID);
        set.addParameter(this.physicalId);
        set.addParameter(this.resourceType);
        // The create order is boxed into an Integer before it is added, so it goes in as an object
        // like the string values.
        set.addParameter(Integer.valueOf(this.createOrder));
        set.addParameter(this.describe);

        return set;
    }

    /**
     * 
     * @return String 对象
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The text lists all five values; a null string value prints as null, and the create order
        // prints as its number.
        builder.append("UpdateStackResourceInfo [resourceType=")
            .append(this.resourceType).append(", physicalId=")
            .append(this.physicalId).append(", stackID=").append(this.stackID)
            .append(", describe=").append(this.describe)
            .append(", createOrder=").append(this.createOrder).append("]");
        return builder.toString();
    }

    /**
     * 
     * @return String 对象
     */
    public String getResourceType() {
        return resourceType;
    }

    /**
     * 
     * @return String 对象
     */
    public String getPhysicalId() {
        return physicalId;
    }

    /**
     * 
     * @return String 对象
     */
    public String getStackID() {
        return stackID;
    }

}
