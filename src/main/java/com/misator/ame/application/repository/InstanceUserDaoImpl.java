/*
 * Reads and writes the instance_user_relation table, which pairs instance ids with user ids.
 * Single-row and batch inserts go through a TableOperator that is created lazily and cached on
 * this instance. Every other method builds a fresh QueryOperator or UpdateOperator from DBHelper,
 * sets SQL and positional parameters in placeholder order, calls access, then reads the rows or
 * the affected-row count. The input checks report bad input by returning -1, an empty list or
 * null, depending on the method, instead of throwing.
 */
package com.misator.ame.application.repository;

import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.data.InstanceUserInfo;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.annotation.Transactional;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.QueryOperator;
import org.wcc.framework.persistence.access.operator.RsDataSet;
import org.wcc.framework.persistence.access.operator.TableOperator;
import org.wcc.framework.persistence.access.operator.UpdateOperator;
import org.wcc.framework.persistence.dao.DaoFactoryException;

/**
 * Description :数据库操作类,用于操作相应的库表及返回数据格式化
 */
public class InstanceUserDaoImpl{
	private final AppLogger LOGGER = AppLogger.getInstance(InstanceUserDaoImpl.class);
	
	/**
	 * Cached by getTableOperator and null until the first successful creation; a failed creation
	 * leaves it null, so the next call tries again.
	 */
	private TableOperator<InstanceUserInfo> table;

	private static final String SELECT_ALL =
			"select * from instance_user_relation";
    private static final String DELETE_BY_INSTANCE_ID_SQL =
            "delete from instance_user_relation where instanceid = ?";
    private static final String DELETE_USER_BY_INSTANCE_ID_SQL =
            "delete from instance_user_relation where instanceid = ? and userid = ?";
    private static final String QUERY_BY_INSTANCE_ID_SQL =
            "select * from instance_user_relation where instanceid = ?";
    private static final String UPDATE_USER_ID =
            "update instance_user_relation set userid=? where userid = ?";
    /**
     * Ends at "in ", so getStackIdLstByUserIdLst must append a parenthesized list with one
     * placeholder per user id.
     */
    private static final String QUERY_BY_USER_ID_LIST_SQL =
            "select instanceid from instance_user_relation where userid in ";
    
    /**
     * This ? is not a bound parameter: the batch getByInstanceId replaces it in the text with one
     * placeholder per non-null id.
     */
    private static final String BATCH_SELECT_SQL = "select * from instance_user_relation where instanceid in (?)";

    /**
     * Counts by loading every row through getAllCategory and taking the list size, so the result
     * is 0 when the query yields no result set.
     */
    public int countALL() {
        List<InstanceUserInfo> queryResult = getAllCategory();
        return queryResult.size();
    }

    public List<InstanceUserInfo> getAllCategory() {
        QueryOperator query = DBHelper.createQueryOperator();
        query.setSql(SELECT_ALL);
        query.access();
        // With no result set an immutable empty list is returned, so callers must not add to it.
        if (!query.resultSetAvailable()) {
            LOGGER.info("getAll finish, response is empty");
            return Collections.emptyList();
        }
        List<InstanceUserInfo> queryResult = query.getResultList(InstanceUserInfo.class);
        return queryResult;
    }

    /**
	 * Description : 保存用户信息到数据库
	 * @param e
	 * @return Serializable : 插入结果,-1为参数为空或TableOperator不可用
	 */
	public Serializable saveUser(final InstanceUserInfo e){
		if (null == e){
			LOGGER.error("input para InstanceUserBean is null");
			return -1;
		}
		
		LOGGER.info("saveUser, userInfo:{}", e);

		// getTableOperator is called for its side effect of filling the table field, which the
		// insert then uses directly.
		if (null != getTableOperator()){
			return table.insert(e);
		}else{
			LOGGER.error("TableOperator is null");
			return -1;
		}
	}
	
	/**
	 * Description : 保存用户信息列表到数据库
	 * @param list
	 * @return int :返回成功保存多少条记录 
	 */
	public int saveUserList(final List<InstanceUserInfo> list){
		if (null == list || list.isEmpty()){
			LOGGER.error("input para InstanceUser list is null or empty");
			return -1;
		}

		LOGGER.info("saveUserList:{}", list);

		if (null != getTableOperator()){
			// The result is the length of the array insertBatch gives back, not a sum of its
			// entries; -1 covers both null or empty input and an operator that could not be
			// created.
			int[] count = table.insertBatch(list);
			return count.length;
		}
			
		return -1;
	}

	/**
	 * Description : 删除instanceID和userID(可为多个)的对应关系
	 * @param instanceId 要删除的实例ID
	 */
	public void deleteInstanceUser(String instanceId) {

        // StringUtils.isEmpty rejects only null and "", so a blank id such as " " still reaches
        // the delete.
        if (StringUtils.isEmpty(instanceId)) {
            LOGGER.error("deleteInstanceUser error, instanceID is invalid");
            return;
        }

        LOGGER.info("deleteInstanceUser, instanceID={}", instanceId);

        UpdateOperator update = DBHelper.createUpdateOperator();
        update.setSql(DELETE_BY_INSTANCE_ID_SQL);
        update.addParameter(instanceId);
        // No row count is returned, so callers cannot tell whether any relation existed.
        update.access();

    }

	/**
	 * Description : 删除instanceID中对应userID的数据
	 * @param instanceId :删除哪个容器的用户 
	 * @param userID :删除哪个用户的信息,为一个
	 * @return int :实际删除的记录数；-1为参数无效
	 */
	@Transactional
	public int deleteTheUser(String instanceId,String userID){

		if (StringUtils.isEmpty(instanceId) || StringUtils.isEmpty(userID)) {
			LOGGER.error("deleteTheUser error, instanceID:{}, userID:{}", instanceId,userID);
			return -1;
		}

		UpdateOperator update = DBHelper.createUpdateOperator();
		update.setSql(DELETE_USER_BY_INSTANCE_ID_SQL);
		update.addParameter(instanceId);
		update.addParameter(userID);
		update.access();

		// Number of rows the delete removed; 0 when that instance and user pair did not exist.
		return update.getEffectCounts();

	}

	/**
	* 将instance_user_relation表中的oldUserId更新为newUserId
	* @param serviceInstace
	* @return int 更新的记录数
	 */
	@Transactional
	public int updateTheUser(final StackInfo serviceInstace,final String oldUserId,final String newUserId){
		
		// The SQL has no instanceid condition, so every row holding oldUserId is changed, whatever
		// instance it belongs to.
		UpdateOperator update = DBHelper.createUpdateOperator();
		update.setSql(UPDATE_USER_ID);
		// Order matters: newUserId fills the SET placeholder and oldUserId fills the WHERE
		// placeholder.
		update.addParameter(newUserId);
		update.addParameter(oldUserId);
		update.access();

		return update.getEffectCounts();
		
	}
	
	
	/**
	 * Description : 根据instanceID获得拥有此容器的所有用户关系记录 (instance_user_relation~instanceid)
	 * @param instanceId :容器实例
	 * @return List<InstanceUserInfo> :该实例的所有用户关系记录
	 */
	@Transactional
	public List<InstanceUserInfo> getByInstanceId(String instanceId) {

        // Unlike getAllCategory, this returns a new mutable list for both an invalid id and an
        // empty result.
        if (StringUtils.isEmpty(instanceId)) {
            LOGGER.error("getByInstanceId error, instanceID is invalid");
            return new ArrayList<>();
        }

        LOGGER.info("getByInstanceId, instanceID:{}", instanceId);

        QueryOperator query = DBHelper.createQueryOperator();
        query.setSql(QUERY_BY_INSTANCE_ID_SQL);
        query.addParameter(instanceId);
        query.access();

        if (!query.resultSetAvailable()) {
            LOGGER.warn("query.resultSetAvailable(), response is empty.");
            return new ArrayList<>();
        }

        return query.getResultList(InstanceUserInfo.class);
    }

	/**
	 * Description : 批量获得多个堆栈的用户关系记录
	 * @param stackIDs 堆栈ID數組
	 * @return Map<String, List<InstanceUserInfo>> 堆栈ID和其用户关系列表的映射
	 * 
	 */
	@Transactional
	public Map<String, List<InstanceUserInfo>> getByInstanceId(List<String> stackIDs) {
		// Example: ["a", null, "b"] binds a and b and produces "... instanceid in (?,?)"; null ids
		// are skipped, so the placeholder count always equals the bound parameter count.
		if (StringHelper.isNullOrEmpty(stackIDs)) {
			LOGGER.error("Input parameter is null or empty. stackIDs = {}", stackIDs);
			return null;
		}

		QueryOperator operator = DBHelper.createQueryOperator();
		StringBuilder inSql = new StringBuilder();
		
		for (String id: stackIDs) {
			if (null == id) {
				LOGGER.warn("id is null");
				continue;
			}

			inSql.append("?").append(",");
			operator.addParameter(id);
		}
        
        // pos is -1 only when every id was null, which leaves nothing to query, so null is
        // returned.
        int pos = inSql.lastIndexOf(",");
        if (-1 == pos) {
            LOGGER.error("inSql without ,");
            return null;
        }
        //要删除最后一个","
        inSql.deleteCharAt(pos);
        
		// String.replace swaps the template's only ? for the placeholder list, while the ids
		// themselves stay bound parameters.
		String sql = BATCH_SELECT_SQL.replace("?", inSql.toString());
		operator.setSql(sql);
		LOGGER.info("SQL will be executed: {}", sql);

		operator.access();
		
		Map<String, List<InstanceUserInfo>> paramMap = null;
		
		// An empty result also yields null, not an empty map, so callers must handle null here.
		if (!operator.resultSetAvailable()) {
            return paramMap;
        }
		else {
		    paramMap = new HashMap<>();
		    RsDataSet rs = new RsDataSet(operator.getSqlResultSet());
		    String tmpStackID = null;

            // Fields are read from the current row and next() advances the cursor at the end of
            // each pass, so reading must come before advancing. Each row becomes an
            // InstanceUserInfo grouped under its instanceid, in result order.
            for (int i = 0; i < rs.rowCount; i++) {
                tmpStackID = rs.getFieldValueAsString("instanceid");
                InstanceUserInfo userInfo = new InstanceUserInfo(
                        rs.getFieldValueAsString("userid"),
                        tmpStackID);
                
                if (paramMap.containsKey(tmpStackID)) {
                    paramMap.get(tmpStackID).add(userInfo);
                }
                else {
                    List<InstanceUserInfo> tmpParams = new ArrayList<InstanceUserInfo> ();
                    tmpParams.add(userInfo);
                    paramMap.put(tmpStackID,tmpParams);
                }
                
                rs.next();
            }
            
            // Frees the data held by the RsDataSet once every row has been copied into the map.
            rs.clearAll();
		}
		
		return paramMap;
	}

	/**
	 * Description : 根据用户ID列表获取用户的实例ID列表
	 * @param userIdLst
	 * @return List<String>
	 */
	@Transactional
	public List<String> getStackIdLstByUserIdLst(List<String> userIdLst) {
		if (null == userIdLst || userIdLst.isEmpty()) {
			LOGGER.warn("getStackIdLstByUserIdLst return empty list. userIdLst is invalid.");
			return Collections.emptyList();
		}

		LOGGER.info("getStackIdLstByUserIdLst, userList:{}", userIdLst);
			
		QueryOperator query = DBHelper.createQueryOperator();
		StringBuilder sqlBuilder = new StringBuilder(QUERY_BY_USER_ID_LIST_SQL);
		sqlBuilder.append("(");
		
		// Unlike the batch getByInstanceId, null ids are not skipped here; they are bound as
		// parameters.
		for (String id: userIdLst) {
			sqlBuilder.append("?,");
			query.addParameter(id);
		}
		
        // Strips the trailing comma; idx is always past the opening parenthesis because the list
        // is non-empty. Example: two ids give "... userid in (?,?)".
        int idx = sqlBuilder.lastIndexOf(",");
        if (idx > 0) {
            sqlBuilder = sqlBuilder.delete(idx, sqlBuilder.length());
        }
        
		sqlBuilder.append(")");

		query.setSql(sqlBuilder.toString());
		query.access();

		if (!query.resultSetAvailable()) {
			LOGGER.warn("query.resultSetAvailable(), response is empty.");
			return Collections.emptyList();
		}

		List<String> stackIdLst = new ArrayList<String>();
		String stackId = null;

		// Ids are not de-duplicated, so an instance linked to several of the listed users appears
		// once per matching row.
		for (Map<String, Object> queryResult : query.getSqlResultSet()) {
			stackId = (String) queryResult.get("instanceid");
			stackIdLst.add(stackId);
		}

		return stackIdLst;
	}
	 
	
	/**
	 * Description : 获得TableOperator<InstanceUserInfo>对象
	 * @return TableOperator<InstanceUserInfo>
	 */
	private TableOperator<InstanceUserInfo> getTableOperator(){
		// Returns the cached operator if present; otherwise builds one for the
		// instance_user_relation table on the SYSDATASOURCE_DEFAULT data source.
		try {
			if (table != null)
				return table;
			table = new TableOperator<InstanceUserInfo>("SYSDATASOURCE_DEFAULT",
					"instance_user_relation", InstanceUserInfo.class);
		} catch (DaoFactoryException de) {
			LOGGER.error("new TableOperator<InstanceUserBean> failed!", de);
			table = null;
		} catch (Exception e) {
			LOGGER.error("new TableOperator<InstanceUserBean> failed!", e);
			table = null;
		}

		return table;
	}
}
