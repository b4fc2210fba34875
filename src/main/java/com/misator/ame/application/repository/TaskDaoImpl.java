/*
 * Runs hand-built SQL on the task table through QueryOperator and UpdateOperator instances,
 * created by DBHelper except in getTaskByID. Read methods turn result rows into TaskBean objects:
 * getTaskBeanListFromSQLResult walks the RsDataSet row by row, and getTaskBeanFromRsData maps each
 * column, reading task type and status back from their stored enum names. Writes return the
 * affected row count from getEffectCounts. update only supplies an id condition, and the private
 * updateTask builds the SET and WHERE clauses from maps whose keys are column names. Queries with
 * no available result give an empty list, and count queries read the value stored under the
 * "count" key.
 */
package com.misator.ame.application.repository;

import com.misator.ame.application.business.constants.TaskStatus;
import com.misator.ame.application.repository.db.model.TaskBean;
import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.deployment.itfc.common.TaskType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.QueryOperator;
import org.wcc.framework.persistence.access.operator.RsDataSet;
import org.wcc.framework.persistence.access.operator.UpdateOperator;

/**
 * Access data from database.CRUD on table task.
 *
 */
public class TaskDaoImpl {
    private final AppLogger LOGGER = AppLogger.getInstance(TaskDaoImpl.class);
    /**
     * The column list, the 18 placeholders and the addParameter calls in save must stay in the
     * same order.
     */
    private final String INERT_SQL = "INSERT INTO task(id, requestparams, stackid, stackname, tasktype, status, "
            + "instancecreatetime, createtime, modifytime, creator, userid, roleid, "
            + "usertype, templateid,templatebody, dealcount, loginuserid, taskextraopetion) "
            + "VALUES (?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
    private final String SELECT_WITH_STATUS = "select * from task where status = ? order by modifytime ASC";
    /**
     * The status is a literal here, so this count needs no parameter.
     */
    private final String QUERY_COUNT_BY_STATUS_SQL = "select count(id) from task where status = 'PROCESSING'";
    /**
     * Counts only pending SUBSCRIBE tasks for one template; the single placeholder is the template
     * ID.
     */
    private final String SELECT_PENDING_TASK_BY_TEMPLATE = "select count(id) from task where status = 'PENDING' and tasktype = 'SUBSCRIBE' and templateid = ?";
    /**
     * "where 1=1" adds no filter, so every row of the table is returned, in no set order.
     */
    private final String SELECT_ALL = "select * from task where 1=1";
    private final String SELECT_BY_ID = "select * from task where stackid=?;";
    /**
     * Prefix only; getTaskByTypeAndStatus appends the conditions and the ordering.
     */
    private final String SELECT_BY_TYPE_STATUS = "select * from task where ";
    private final String DELETE_BY_ID_SQL = "delete from task where id = ?";
    
    /**
     * Prefix only; updateTask appends the SET pairs and the WHERE clause.
     */
    private final String UPDATE_SQL = "update task set ";
    
    /**
     * A null status gives null, but no rows gives an empty list, so callers need both checks; rows
     * come oldest modifytime first.
     */
    public List<TaskBean> getTaskByStatus(TaskStatus status) {
        if (null == status) {
            LOGGER.error("getTaskByStatus failed, status is null");
            return null;
        }
        
        QueryOperator query = DBHelper.createQueryOperator();
        query.setSql(SELECT_WITH_STATUS);
        query.addParameter(status.toString());
        query.access();
        
        if (!query.resultSetAvailable()) {
            LOGGER.info("getTaskByStatus finish, response is empty");
            return Collections.emptyList();
        }
        
        return getTaskBeanListFromSQLResult(new RsDataSet(query.getSqlResultSet()));
    }
    
    public int getTaskNumInProcessing() {
        LOGGER.info("Enter getTaskNumInProcessing");
        QueryOperator query = DBHelper.createQueryOperator();
        query.setSql(QUERY_COUNT_BY_STATUS_SQL);
        query.access();
        // An aggregate count query returns one row, so index 0 is read without a result check.
        List<Map<String, Object>> queryResult = query.getSqlResultSet();
        // The count is read under the key "count", as whatever number type the database gives.
        int number = ((Number) queryResult.get(0).get("count")).intValue();
        LOGGER.info("count number is {}", number);
        
        return number;
    }

    /**
     * With both arguments null this falls back to getAll, which has no ordering. For example, type
     * SUBSCRIBE with a null status builds "select * from task where  tasktype=? order by
     * modifytime ASC;" with one parameter.
     */
    public List<TaskBean> getTaskByTypeAndStatus(TaskType type, TaskStatus status) {
        if(type == null && status == null) {
            LOGGER.info("getTaskNumByTypeAndStatus, type or status is null ,return all task.");
            return getAll();
        }
        LOGGER.debug("Enter getTaskNumByTypeAndStatus. type:{}, status:{}", type, status);
        
        StringBuilder condition = new StringBuilder(SELECT_BY_TYPE_STATUS);
        QueryOperator query = DBHelper.createQueryOperator();
        if(type != null){ //TaskType
            condition.append(" tasktype=?");
            query.addParameter(type.toString());
        }
        if(status != null){ //TaskStatus
            // The "and" is added only when a type condition was already written, which keeps
            // placeholders and parameters in matching order.
            condition.append(type != null ? " and status=?" : " status=?");
            query.addParameter(status.toString());
        }
        condition.append(" order by modifytime ASC;");
        query.setSql(condition.toString());
        query.access();
        
        if (!query.resultSetAvailable()) {
            LOGGER.info("End getTaskByTypeAndStatus, response is empty");
            return Collections.emptyList();
        }
        
        List<TaskBean> list = getTaskBeanListFromSQLResult(new RsDataSet(query.getSqlResultSet()));
        LOGGER.debug("Leave getTaskNumByTypeAndStatus, {}", list);
        return list;
    }
    
    /**
     * Returns -1 for a null or empty ID, 0 when no result is available, otherwise the count.
     */
    public int getTaskOfCreatePendingByTemplate(String templateID) {
        if (StringUtils.isEmpty(templateID)) {
            LOGGER.error("getTaskOfCreatePendingByTemplate failed, templateID({}) is null or empty", templateID);
            return -1;
        }
        
        QueryOperator query = DBHelper.createQueryOperator();
        query.setSql(SELECT_PENDING_TASK_BY_TEMPLATE);
        query.addParameter(templateID);
        query.access();
        
        if (!query.resultSetAvailable()) {
            LOGGER.info("getTaskOfCreatePendingByTemplate finish, response is empty");
            return 0;
        }
        
        // Same key and number rule as in getTaskNumInProcessing.
        List<Map<String, Object>> queryResult = query.getSqlResultSet();
        int number = ((Number) queryResult.get(0).get("count")).intValue();
        LOGGER.info("count number is {}", number);
        
        return number;
    }

    public List<TaskBean> getAll() {
        QueryOperator query = DBHelper.createQueryOperator();
        query.setSql(SELECT_ALL);
        query.access();
        
        if (!query.resultSetAvailable()) {
            LOGGER.info("getAll finish, response is empty");
            return Collections.emptyList();
        }
        
        return getTaskBeanListFromSQLResult(new RsDataSet(query.getSqlResultSet()));
    }
    
    /**
     * update task into DB.
     * @param taskId
     * @param attr
     */
    public int update(Long taskId, Map<String, Object> attr) {
        LOGGER.debug("update task start,taskId={}, attr={}", taskId, attr);
        if (null == attr || attr.isEmpty()) {
            LOGGER.error("update task failed, invalid parameters, attr is invalid.");
            return -1;
        }
        
        Map<String, Object> conditionMap = new HashMap<>();
        conditionMap.put("id", taskId);
        LOGGER.debug("update task end.");
        return updateTask(attr, conditionMap);

    }
    
    /**
     * update task with specify condition
     * @param attr
     * @param conditionMap
     */
    private int updateTask(Map<String, Object> attr, Map<String, Object> conditionMap) {
        StringBuilder sql = new StringBuilder(UPDATE_SQL);
        UpdateOperator update = DBHelper.createUpdateOperator();
        if (attr != null && attr.size() > 0) {
            for (Map.Entry<String, Object> t : attr.entrySet()) {
                sql.append(t.getKey() + "=?,");
                update.addParameter(t.getValue());
            }
        }
        // Removes the trailing comma of the SET list; UPDATE_SQL has no comma, so with an empty
        // attr the index is -1 and nothing is cut.
        int index = sql.lastIndexOf(",");
        if (index > 0) {
            sql.delete(index, sql.length());
        }
        if (conditionMap != null && conditionMap.size() > 0) {
            sql.append(" where ");
            for (Map.Entry<String, Object> t : conditionMap.entrySet()) {
                sql.append(t.getKey() + "=?, ");
                update.addParameter(t.getValue());
            }
        }
        // Cuts the trailing ", " after the last condition; with no condition map the comma left by
        // the SET list was already removed.
        index = sql.lastIndexOf(",");
        if (index > 0) {
            sql.delete(index, sql.length());
        }
        LOGGER.info("update task sql is :{}", sql.toString());
        update.setSql(sql.toString());
        update.access();
        
        return update.getEffectCounts();
    }

    /**
     * delete task from database.
     * 
     * @param taskId
     */
    public int delete(Long taskId) {
        UpdateOperator update = DBHelper.createUpdateOperator();
        update.setSql(DELETE_BY_ID_SQL);
        update.addParameter(taskId);
        update.access();
        return update.getEffectCounts();
    }
    
    /**
     * save task into database.
     */
    public int save(TaskBean task) {
        if(null == task) {
            LOGGER.error("input para task is null");
            return -1;
        }
        
        UpdateOperator insert = DBHelper.createUpdateOperator();
        insert.setSql(INERT_SQL);
        insert.addParameter(task.getTaskID());
        insert.addParameter(task.getRequestParams());
        insert.addParameter(task.getStackID());
        insert.addParameter(task.getStackName());
        insert.addParameter(task.getTaskType() != null ? task.getTaskType().toString() : null);
        insert.addParameter(task.getStatus() != null ? task.getStatus().toString() : null);
        insert.addParameter(task.getInstanceCreateTime());
        insert.addParameter(task.getCreateTime());
        insert.addParameter(task.getModifyTime());
        insert.addParameter(task.getCreator());
        
        insert.addParameter(task.getUserID());
        insert.addParameter(task.getRoleID());
        insert.addParameter(task.getUserType());
        insert.addParameter(task.getTemplateId());
        insert.addParameter(task.getTemplateBody());
        insert.addParameter(0);
        insert.addParameter(task.getLoginUserID());
        insert.addParameter(task.getTaskExtraOpetion());
        insert.access();
        
        return insert.getEffectCounts();
    }
    
    /**
     * query task by stackID from DB.
     * @param instanceID
     */
    public List<TaskBean> getTaskByID(String instanceID) {
        QueryOperator query = new QueryOperator();
        query.setSql(SELECT_BY_ID);
        query.addParameter(instanceID);
        query.access();
        
        if (!query.resultSetAvailable()) {
            LOGGER.info("getAll finish, response is empty");
            return Collections.emptyList();
        }
        
        return getTaskBeanListFromSQLResult(new RsDataSet(query.getSqlResultSet()));
    }

    /**
     * Maps the current row and then advances, so it expects the data set to sit on the first row
     * on entry; rowCount bounds the loop.
     */
    private List<TaskBean> getTaskBeanListFromSQLResult(RsDataSet rsData) {
        List<TaskBean> taskList = new ArrayList<TaskBean>();
        for (int i = 0; i < rsData.rowCount; i++) {
            taskList.add(getTaskBeanFromRsData(rsData));
            rsData.next();
        }
        return taskList;
    }
    
    private TaskBean getTaskBeanFromRsData(RsDataSet rsData) {
        TaskBean task = new TaskBean();
        // A value that Long.valueOf cannot parse throws NumberFormatException, which is not caught
        // here, unlike the enum columns.
        LOGGER.debug("taskID is :{}", Long.valueOf(rsData.getFieldValueAsString("id")));
        task.setTaskID(Long.valueOf(rsData.getFieldValueAsString("id")));
        task.setStackName(rsData.getFieldValueAsString("stackname"));
        task.setStackID(rsData.getFieldValueAsString("stackid"));
        // Type and status share one try block, so an unknown task type also leaves status unset;
        // either stays null and mapping goes on.
        try {
            task.setTaskType(TaskType.valueOf(rsData.getFieldValueAsString("tasktype")));
            task.setStatus(TaskStatus.valueOf(rsData.getFieldValueAsString("status")));
        } catch (Exception e) {
            LOGGER.error("getTaskBeanFromRsData failed", e);
        }
        task.setRequestParams(rsData.getFieldValueAsString("requestparams"));
        task.setInstanceCreateTime(rsData.getFieldValueAsString("instancecreateTime"));
        task.setCreateTime(rsData.getFieldValueAsString("createtime"));
        task.setModifyTime(rsData.getFieldValueAsString("modifytime"));
        task.setCreator(rsData.getFieldValueAsString("creator"));
        
        task.setUserID(rsData.getFieldValueAsString("userid"));
        task.setRoleID(rsData.getFieldValueAsString("roleid"));
        task.setUserType(rsData.getFieldValueAsString("usertype"));
        task.setTemplateId(rsData.getFieldValueAsString("templateid"));
        task.setTemplateBody(rsData.getFieldValueAsString("templatebody"));
        // dealcount is the only column read as an integer.
        task.setDealCount(rsData.getFieldValueAsInteger("dealcount"));
        task.setLoginUserID(rsData.getFieldValueAsString("loginuserid"));
        task.setTaskExtraOpetion(rsData.getFieldValueAsString("taskextraopetion"));
        return task;
    }
}
