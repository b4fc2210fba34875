/*
 * Maintains and queries the stack_resource_relation table, which links a stack to the resources it
 * uses, each with a type and a create order. insert() replaces a relation by deleting any row with
 * the same stack, resource and type before inserting, and both methods turn database access
 * failures into StackException. groupByOrder() fetches a stack's rows sorted by createorder and
 * passes them to convertCountSelectResultSet(), which folds consecutive rows that share an order
 * into one map. selectStackidByResourceID() goes the other way: it finds the stacks that use a
 * given VM template or software through a nested subquery built at run time.
 */
package com.misator.ame.application.repository;

import com.misator.ame.application.business.model.ResourceUsedInfo;
import com.misator.ame.application.business.model.UpdateStackResourceInfo;
import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.base.DBAccessException;
import org.wcc.framework.persistence.access.operator.QueryOperator;
import org.wcc.framework.persistence.access.operator.RsDataSet;
import org.wcc.framework.persistence.access.operator.UpdateOperator;

public class StackResourceRelationDaoImpl {

    private final AppLogger LOGGER = AppLogger.getInstance(StackResourceRelationDaoImpl.class);

    private final String SELECT_STACK_RESOURCE_SQL = "select * from stack_resource_relation where stackid=?";

    private final String DELETE_STACK_ERSOURCE_SQL = "delete from stack_resource_relation where stackid = ? and resourceid = ? and resourcetype = ? ";

    /**
     * Left unfinished on purpose: it ends in an open WHERE with two unclosed parentheses, which
     * selectStackidByResourceID() completes with name/id conditions and a closing "))".
     */
    private final String SELECT_STACK_BY_SOFTWARE_SQL = "select * from stack_resource_relation "
            + "where resourceid in (select vmtemplateid from vmtemplate_software where softwareid in (select softwareid from software where";

    /**
     * Also leaves two parentheses open, doubled right after "in", so the same closing "))" fits
     * both templates.
     */
    private final String SELECT_STACK_BY_TEMPLATE_SQL = "select * from stack_resource_relation "
            + "where resourceid in ((select vmtemplateid from vmtemplate where";

    private final String COL_CREATE_ORDER = "createorder";
    private final String COL_STACK_RESOURCE_ID = "resourceid";
    private final String COL_RESOURCE_TYPE = "resourcetype";
    private final String COL_STACK_ID = "stackid";

    /**
     * Ordering by createorder returns a stack's resources in creation order.
     */
    private final String SELECT_RESOURCE_BY_STACK_ID = "select resourceid, resourcetype from stack_resource_relation where stackid=? order by createorder asc";

    /**
     * convertCountSelectResultSet
     * 
     * @param rds RsDataSet
     * @return List<Map<String, String>>
     */
    private List<Map<String, String>> convertCountSelectResultSet(RsDataSet rds) {
        LOGGER.debug("enter the method convertCountSelectResultSet(), param is : {}", rds);
        List<Map<String, String>> lstStackResourceInfo = new ArrayList<Map<String, String>>();
        String order;
        String orderNext;
        Map<String, String> phyList;

        // Expects rows sorted by createorder and groups only consecutive rows with equal order.
        // Each group becomes a map from resourceid to resourcetype, so a repeated resourceid
        // within one group keeps the last type. Example with orders [1,1,2]: the first pass
        // collects rows 0 and 1, sees order 2 ahead, stores that map and breaks with index still
        // 1. The outer index++ moves to 2, and the second pass stores row 2 alone because it is
        // the last row, giving two maps.
        for (int index = 0; index < rds.rowCount; index++) {
            phyList = new HashMap<String, String>();

            // i and index advance together so the outer loop resumes where this group ended; break
            // skips this increment, and the outer index++ supplies it instead.
            for (int i = index; i < rds.rowCount; i++, index++) {
                order = rds.getFieldValueAsString(COL_CREATE_ORDER);
                phyList.put(rds.getFieldValueAsString(COL_STACK_RESOURCE_ID), rds.getFieldValueAsString(COL_RESOURCE_TYPE));
                // Looks at the next row's order by stepping forward and back, which leaves the
                // cursor on the current row.
                if (i + 1 < rds.rowCount) {
                    rds.next();
                    orderNext = rds.getFieldValueAsString(COL_CREATE_ORDER);
                    rds.pre();
                    if (!orderNext.equals(order)) {
                        lstStackResourceInfo.add(phyList);
                        // The trailing next() below is skipped by break, so the cursor is moved
                        // here to the first row of the next group.
                        rds.next();
                        break;
                    }
                } else {
                    // The last row closes whatever group is still open.
                    lstStackResourceInfo.add(phyList);
                }
                rds.next();
            }
        }

        rds.clearAll();
        LOGGER.debug("leave the method convertCountSelectResultSet(), result is : {}", lstStackResourceInfo);
        return lstStackResourceInfo;

    }

    /**
     * groupByOrder
     * 
     * @param stackID param
     * @return List<Map<String, String>>
     */
    public List<Map<String, String>> groupByOrder(String stackID) {
        LOGGER.debug("enter the method groupByOrder(), stackid is : {}", stackID);
        // Returns null for an empty ID and an empty list when the query gives no result set.
        if (StringHelper.isNullOrEmpty(stackID)) {
            LOGGER.error("select StackResource ByCount failed!, stackID is null!");
            return null;
        }

        QueryOperator query = DBHelper.createQueryOperator();

        StringBuilder selectSqlBuilder = new StringBuilder(SELECT_STACK_RESOURCE_SQL);
        query.addParameter(stackID);

        // Sorting is required because convertCountSelectResultSet() only merges adjacent rows with
        // the same createorder.
        selectSqlBuilder.append(" order by createorder;");

        query.setSql(selectSqlBuilder.toString());
        query.access();

        if (!query.resultSetAvailable()) {
            LOGGER.debug("leave the method groupByOrder(), query result is empty!");
            return Collections.emptyList();
        }

        RsDataSet rds = new RsDataSet(query.getSqlResultSet());
        List<Map<String, String>> countInfo = convertCountSelectResultSet(rds);
        LOGGER.debug("leave the method groupByOrder(), result is : {}", countInfo);
        return countInfo;
    }

    /**
     * insert
     * 
     * @param updateInfo UpdateStackResourceInfo
     * @throws StackException e
     * @return int
     */
    public int insert(UpdateStackResourceInfo updateInfo) throws StackException {

        // A null argument is rejected with error code 5100001 before any database work.
        if (updateInfo == null) {
            LOGGER.error("[AME]StackResourceRelation.insert error, updateInfo is null");
            throw new StackException(5100001);
        }
        LOGGER.info("[AME]insert: UpdateStackResourceInfo", updateInfo);
        UpdateOperator update = DBHelper.createUpdateOperator();
        update.setSql("insert into stack_resource_relation (stackid, resourceid, resourcetype, "
                + "createorder, description) values (?,?,?,?,?)");
        // The parameter set from updateInfo must supply values in the order of the five
        // placeholders: stackid, resourceid, resourcetype, createorder, description.
        update.addBatchParameter(updateInfo.buildInsertSqlParameterSet());

        try {
            // Removing any existing row for the same stack, resource and type first makes the
            // insert act as a replace. delete() also throws StackException if any of those three
            // is empty, so nothing is inserted in that case. The delete and the insert run as two
            // separate operator calls.
            delete(updateInfo.getStackID(), updateInfo.getPhysicalId(), updateInfo.getResourceType());
            update.access();
        } catch (DBAccessException e) {
            LOGGER.error("[AME]insert: db access exception ", e);
            // Insert access failures become code 5100007, the same code delete() uses for its own
            // access failures.
            throw new StackException(5100007);
        }
        return update.getEffectCounts();

    }

    /**
     * delete
     * 
     * @param stackId stackId
     * @param resourceId resourceId
     * @param resourceType resourceType
     * @throws StackException e
     * @return int
     */
    public int delete(String stackId, String resourceId, String resourceType) throws StackException {
        LOGGER.info("Delete stack_resource_relation: stackId={}, resourceId={}, resourceType={}",
                new Object[]{stackId, resourceId, resourceType});
        // Each of the three key fields is required; an empty one throws code 5100003 with a
        // message naming the field instead of returning a count.
        if (StringHelper.isNullOrEmpty(stackId)) {
            LOGGER.error("Delete stack_resource_relation data failed!, stackId is null!");
            throw new StackException(5100003, "stackId is null.");
        }
        if (StringHelper.isNullOrEmpty(resourceId)) {
            LOGGER.error("Delete stack_resource_relation data failed!, resourceId is null!");
            throw new StackException(5100003, "resourceId is null.");
        }
        if (StringHelper.isNullOrEmpty(resourceType)) {
            LOGGER.error("Delete stack_resource_relation data failed!, resourceType is null!");
            throw new StackException(5100003, "resourceType is null.");
        }
        UpdateOperator update = DBHelper.createUpdateOperator();
        update.setSql(DELETE_STACK_ERSOURCE_SQL);
        update.addParameter(stackId);
        update.addParameter(resourceId);
        update.addParameter(resourceType);

        try {
            update.access();
        } catch (DBAccessException e) {
            LOGGER.error("Delete stack_resource_relation: db access exception ", e);
            throw new StackException(5100007);
        }

        return update.getEffectCounts();
    }

    /**
     * selectStackidByResourceID
     * 
     * @param resourceId resourceId
     * @param resourceName resourceName
     * @param resourceType resourceType
     * @return List<ResourceUsedInfo>
     */
    public List<ResourceUsedInfo> selectStackidByResourceID(String resourceId, String resourceName, String resourceType) {
        LOGGER.debug("selectStackidByResourceID: resourceId={}, resourceName={}, table={}",
                new Object[]{resourceId, resourceName, resourceType});
        // Needs at least an ID or a name. This guarantees that at least one condition is appended
        // below, so the trim of the trailing "and" always has something to cut.
        if (StringHelper.isNullOrEmpty(resourceId) && StringHelper.isNullOrEmpty(resourceName)) {
            LOGGER.info("selectStackidByResourceID():, resourceId and resourceName are null!");
            return null;
        }
        QueryOperator query = DBHelper.createQueryOperator();
        StringBuilder builder = null;
        // 对于使用的Template查询时，其sql的字符串拼接不同
        String nameSqlStr = null;
        String idSqlStr = null;
        // Type matching is exact and case-sensitive, and any type other than VmTemplate or
        // Software returns null. The branches choose the SQL prefix and the column names that the
        // conditions are built on.
        if ("VmTemplate".equals(resourceType)) {
            builder = new StringBuilder(SELECT_STACK_BY_TEMPLATE_SQL);
            nameSqlStr = "vmtemplatename";
            idSqlStr = "vmtemplateid";
        } else if ("Software".equals(resourceType)) {
            builder = new StringBuilder(SELECT_STACK_BY_SOFTWARE_SQL);
            nameSqlStr = "softwarename";
            idSqlStr = "softwareid";
        } else {
            return null;
        }
        if (!StringHelper.isNullOrEmpty(resourceName) && !StringHelper.isNullOrEmpty(nameSqlStr)) {
            // Each condition ends in " and" so the next one can follow, and values are bound in
            // the order the conditions are appended.
            builder.append(" ").append(nameSqlStr).append(" = ? and");
            query.addParameter(resourceName);
        }
        if (!StringHelper.isNullOrEmpty(resourceId) && !StringHelper.isNullOrEmpty(idSqlStr)) {
            builder.append(" ").append(idSqlStr).append(" = ? and");
            query.addParameter(resourceId);
        }
        // Cuts the final "and". Example for Software with name n and no ID: "... from software
        // where softwarename = ? and" becomes "... where softwarename = ? ", which then gets "))".
        // Neither prefix contains "and", so the last match is always the appended one.
        int lastIndex = builder.lastIndexOf("and");
        if (lastIndex > 0) {
            builder = builder.delete(lastIndex, builder.length());
        }
        builder.append("))");
        query.setSql(builder.toString());
        try {
            query.access();
        } catch (DBAccessException e) {
            LOGGER.error("selectStackidByResourceID(): db access exception ", e);
            return null;
        }
        // find stack info by software or template exit?
        if (!query.resultSetAvailable()) {
            // No result set gives an empty list, while bad input, an unknown type or an access
            // failure give null.
            return Collections.emptyList();
        }
        List<ResourceUsedInfo> StackInfoList = new ArrayList<ResourceUsedInfo>();
        RsDataSet rs = new RsDataSet(query.getSqlResultSet());
        ResourceUsedInfo stackInfoTemp = null;
        // Adds one entry per relation row with only the stack ID filled and no de-duplication, so
        // a stack linked to two matching resources appears twice.
        for (int i = 0; i < rs.rowCount; i++) {
            stackInfoTemp = new ResourceUsedInfo();
            stackInfoTemp.setStackID(rs.getFieldValueAsString("stackid"));
            StackInfoList.add(stackInfoTemp);
            rs.next();
        }
        rs.clearAll();
        LOGGER.debug("selectStackidByResourceID() end");
        return StackInfoList;
    }

    /**
     * selectResourceByStackId
     * 
     * @param stackId stackId
     * @return List<Map<String, Object>>
     */
    public List<Map<String, Object>> selectResourceByStackId(String stackId) {
        // Returns the raw row maps (resourceid, resourcetype) in create order. It returns null for
        // an empty ID, an access failure or no result set, unlike groupByOrder(), which returns an
        // empty list when there are no results.
        LOGGER.debug("selectResourceByStackId(): stackId={}", stackId);
        if (StringHelper.isNullOrEmpty(stackId)) {
            LOGGER.info("selectResourceByStackId():, stackId is null!");
            return null;
        }
        QueryOperator query = DBHelper.createQueryOperator();
        StringBuilder builder = new StringBuilder(SELECT_RESOURCE_BY_STACK_ID);
        query.addParameter(stackId);

        query.setSql(builder.toString());
        try {
            query.access();
        } catch (DBAccessException e) {
            LOGGER.error("selectResourceByStackId(): db access exception ", e);
            return null;
        }

        if (!query.resultSetAvailable()) {
            LOGGER.debug("leave the method selectResourceByStackId(), query result is empty!");
            return null;
        }
        List<Map<String, Object>> result = query.getSqlResultSet();
        return result;
    }

}
