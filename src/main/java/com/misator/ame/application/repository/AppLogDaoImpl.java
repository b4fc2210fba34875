/*
 * Reads and writes rows of the app_log table and, through AppLogObjectDaoImpl, the child rows in
 * applogobject that point to a log row by applogindex. save inserts a log row under an index taken
 * from a database sequence, then one child row per attached object, and rolls the transaction back
 * by hand when a child insert fails. Lookups turn each result row into an AppLogInfo through
 * translateFromDBResult. getAdvancedSearch builds a filtered, sorted and paginated query and
 * attaches each log's objects. The delete methods remove child rows before parent rows, because
 * the child statements find their indexes by reading app_log.
 */
package com.misator.ame.application.repository;

import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.util.DBCommonUtil;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.PageRequestInfo;
import com.misator.ame.deployment.itfc.common.PageResultInfo;
import com.misator.ame.deployment.itfc.model.ResourceOrderInfo;
import com.misator.ame.deployment.itfc.model.ResourceOrderType;
import com.misator.ame.deployment.itfc.stack.model.data.AppLogInfo;
import com.misator.ame.deployment.itfc.stack.model.data.AppObjectInfo;
import com.misator.ame.deployment.itfc.stack.model.data.Detail;
import com.misator.ame.deployment.itfc.stack.model.data.FailReason;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeAppLogListRequest;
import com.misator.ame.deployment.itfc.stack.model.types.AppLogSearchAttr;
import com.misator.ame.deployment.itfc.stack.model.types.OpStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.business.common.tst.ServiceMethodTransactionRollback;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.QueryOperator;
import org.wcc.framework.persistence.access.operator.RsDataSet;
import org.wcc.framework.persistence.access.operator.SqlParameter;
import org.wcc.framework.persistence.access.operator.UpdateOperator;
import org.wcc.framework.persistence.dao.DaoFactory;
import org.wcc.framework.persistence.pagination.PageParameter;
import org.wcc.framework.persistence.pagination.PageResult;
import org.wcc.framework.persistence.pagination.PaginationOperator;

public class AppLogDaoImpl {
	private final AppLogger LOGGER = AppLogger.getInstance(AppLogDaoImpl.class);
	/**
	 * Used for the applogobject rows, both when save inserts them and when getAdvancedSearch reads
	 * them back.
	 */
	private final AppLogObjectDaoImpl APP_OBJECT_DAO = (AppLogObjectDaoImpl) DaoFactory.getDaoObject(AppLogObjectDaoImpl.class);
	/**
	 * Only logs in the PROCESSING status are matched, highest applogindex first, so
	 * describeByAppID returns the in-progress logs of one application newest first.
	 */
	private final String QUERY_BY_APP_ID_SQL = "select * from app_log where applicationid = ? and status = 'PROCESSING' order by applogindex DESC";
	
	private final String QUERY_COUNT_ALL_SQL = "select count(*) from app_log";

	/**
	 * Ends with "where " so buildSelectSql can append conditions directly; it strips the keyword
	 * again when no condition is added.
	 */
	private final String SELECT_SQL = "select * from app_log where ";
	private final String DEFAULT_ORDER = " order by starttime desc";

	private final String QUERY_BY_KEY_SQL = "select * from app_log where applogindex = ?";
	
	private final String DELETE_BY_APP_ID_SQL = "delete from app_log where applicationid = ?";
	
	private final String DELETE_APP_OBJECT_BY_APP_ID_SQL = "delete from applogobject where applogindex in (select applogindex from app_log where applicationid = ?)";
	
	private final String UPDATE_SQL = "update app_log set  ";

	/**
	 * The eight placeholders match the eight addParameter calls in save in this order; updatetime
	 * and the failed-reason columns are left unset by an insert.
	 */
	private final String INSERT_SQL = "INSERT INTO app_log(applogindex, applicationid, starttime, operatorname, operationtype, status, descriptioncn, descriptionen) VALUES (?, ?, ?, ?, ?, ?, ?, ?);";

	/**
	 * 更新APP日志记录的字段
	 * @param appIndex
	 * @param attr
	 * @return
	 */
	public int update(long appIndex, Map<String, Object> attr){
		LOGGER.debug("update appLog start,appIndex={}, attr={}", appIndex, attr);
		if (null == attr || attr.isEmpty()){
			LOGGER.error("update appLog failed, invalid parameters, attr is invalid.");
			return -1;
		}
		UpdateOperator update = DBHelper.createUpdateOperator();

		StringBuilder builder = new StringBuilder();
		builder.append(UPDATE_SQL);
		// Each key is pasted into the SQL as a column name and its value is bound in iteration
		// order. For {status=SUCCESS} the statement becomes "update app_log set  status = ? where
		// applogindex = ?" with the binds SUCCESS and appIndex.
		for (Map.Entry<String, Object> entry : attr.entrySet()) {
			builder.append(entry.getKey());
			builder.append(" = ?,");
			update.addParameter(entry.getValue());
		}
		// attr is non-empty here, so the text always ends with the comma from " = ?," and that
		// last character is the one removed.
		int idx = builder.lastIndexOf(",");
		if (idx > 0) {
			builder.deleteCharAt(builder.length()-1);
		}
		builder.append(" where applogindex = ?");
		update.addParameter(appIndex);

		update.setSql(builder.toString());
		update.access();
		
		// Returns the number of rows changed, 0 when no row has this index, and -1 only for a null
		// or empty attr.
		return update.getEffectCounts();	
	}

	/**
	 * 生成日志记录
	 * @param appLog
	 * @return
	 */
	public long save(final AppLogInfo appLog) {
		LOGGER.debug("save appLog start, appLog={}", appLog);
		if (null == appLog){
			LOGGER.error("save appLog failed, invalid parameters, appLog is null.");
			return -1;
		}
		// A negative index means the sequence call failed; the method then returns before anything
		// is inserted.
		long appLogIndex = DBCommonUtil.getIDBIndex("app_log_applogindex_sequence");
		if (0 > appLogIndex) {
			LOGGER.error("save appLog failed, IDB invoked failed, return invalid appLogIndex");
			return -1;
		}
		LOGGER.debug("save appLogUUIDGenerator.generateUUID() return appLogIndex={}", appLogIndex);

		UpdateOperator update = DBHelper.createUpdateOperator();
		update.setSql(INSERT_SQL);
		update.addParameter(appLogIndex);
		update.addParameter(appLog.getAppID());
		update.addParameter(DateTimeHelper.getCurrentUTCTime());
		update.addParameter(appLog.getOperator());
		update.addParameter(appLog.getOperationType());
		// getStatus() must be non-null here, or toString throws before the insert runs.
		update.addParameter(appLog.getStatus().toString());
		// With no detail, both description columns are bound to null.
		if (null == appLog.getDetail()) {
			update.addParameter(appLog.getDetail());
			update.addParameter(appLog.getDetail());
		} else {
			update.addParameter(appLog.getDetail().getDetailCN());
			update.addParameter(appLog.getDetail().getDetailEN());
		}
		
		update.access();

		// Child rows are inserted only after the parent row exists, all under the same
		// appLogIndex. A return code other than 1 triggers a rollback, but the loop goes on and
		// the method still returns appLogIndex.
		if (null != appLog.getAppObjects()) {
			try {
				for(AppObjectInfo appObject : appLog.getAppObjects()) {
					long retCode = APP_OBJECT_DAO.save(appObject, appLogIndex);
					if (1 != retCode) {
						LOGGER.error("save appObjectLog failed, IDB invoked failed, addMoi failed moc=applogobject, appObject={}",
								appObject);
						ServiceMethodTransactionRollback.rollbackByHand();
					}
				}
			} catch(Exception e){
				// An exception here rolls back the transaction and reports failure.
				LOGGER.error("save appObjectLog failed, Exception is :{}",e);
				ServiceMethodTransactionRollback.rollbackByHand();
				// -1 tells the caller the log was not kept, since the transaction has been rolled
				// back.
				return -1;
			} 
		}
		
		return appLogIndex;
	}

	/**
	 * 查询一条APP日志
	 * @param applogindex
	 * @return
	 */
	public AppLogInfo select(final long applogindex){
		LOGGER.info("AppLogInfo.select, applogindex:{}",applogindex);
		QueryOperator query = DBHelper.createQueryOperator();
		query.setSql(QUERY_BY_KEY_SQL);
		query.addParameter(applogindex);
		query.access();
		List<Map<String, Object>> queryResult =  query.getSqlResultSet();
		// Returns null when no row matches; applogindex is the key, so only the first row is used.
		if(null == queryResult || queryResult.isEmpty()){
			return null;
		}
		final AppLogInfo appLogInfo = translateFromDBResult(queryResult.get(0));
		return appLogInfo;
	}

	/**
	 * 转换数据库查询结果
	 * @param dbResult
	 * @return
	 */
	private AppLogInfo translateFromDBResult(final Map<String, Object> dbResult) {
		// applogindex must come back from the driver as a Long, and the time columns as Strings,
		// or these casts throw ClassCastException.
		final long appLogIndex = ((Long)dbResult.get("applogindex")).longValue();
		final String applicationId = (String) dbResult.get("applicationid");
		final String startTime = (String) dbResult.get("starttime");
		final String updateTime = (String) dbResult.get("updatetime");
		final String status = (String) dbResult.get("status");
		final String operatorName = (String) dbResult.get("operatorname");
		final String operationType = (String) dbResult.get("operationtype");
		final String failedReasonCN = (String) dbResult.get("failedreasoncn");
		final String failedReasonEN = (String) dbResult.get("failedreasonen");
		final String descriptionCN = (String) dbResult.get("descriptioncn");
		final String descriptionEN = (String) dbResult.get("descriptionen");
		final FailReason failReason = new FailReason(failedReasonCN, failedReasonEN);
		final Detail detail = new Detail(descriptionCN, descriptionEN);
		// OpStatus.valueOf throws when the stored status is null or is not an enum constant name.
		// The attached objects are not loaded here; callers that need them set them afterwards.
		final AppLogInfo appLog = new AppLogInfo(appLogIndex, applicationId, operatorName, operationType, OpStatus.valueOf(status), startTime, updateTime, failReason, detail);

		return appLog;
	}

	/**
	 * 根据appID删除APP日志记录
	 * @param appId
	 * @return
	 */
	public int deleteByAppId(final String appId){
		LOGGER.info("AppLogDaoImpl.deleteByAppID, appID:{}", appId);
		// Child rows go first because their subquery selects indexes from app_log rows that the
		// next statement deletes.
		UpdateOperator updateAppObject = DBHelper.createUpdateOperator();
		updateAppObject.setSql(DELETE_APP_OBJECT_BY_APP_ID_SQL);
		updateAppObject.addParameter(appId);
		updateAppObject.access();
		
		UpdateOperator update = DBHelper.createUpdateOperator();
		update.setSql(DELETE_BY_APP_ID_SQL);
		update.addParameter(appId);
		update.access();
		// Only the count of deleted app_log rows is returned; the child delete count is ignored.
		return update.getEffectCounts();		
	}

	/**
	 * 根据APPID获取App日志列表
	 * @param appID
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<AppLogInfo> describeByAppID(final String appID){
		LOGGER.info("AppLogDaoImpl.describeByAppID, appID:{}",appID);
		QueryOperator query = DBHelper.createQueryOperator();
		query.setSql(QUERY_BY_APP_ID_SQL);
		query.addParameter(appID);
		query.access();
		List<Map<String, Object>> queryResult =  query.getSqlResultSet();
		// A null result yields the shared immutable empty list, while an empty result yields a new
		// empty ArrayList. Objects are not attached in either case.
		if(null == queryResult){
			return Collections.EMPTY_LIST;
		}
		List<AppLogInfo> appLogInfos = new ArrayList<AppLogInfo>();
		AppLogInfo appInfo = null;
		for(Map<String, Object> dbResult : queryResult){
			appInfo = translateFromDBResult(dbResult);
			appLogInfos.add(appInfo);
		}
		return appLogInfos;
	}

	/**
	 * 获取APP日志信息
	 * @param req 请求
	 * @param pageResInfo 应答
	 * @return List<AppLogInfo> 日志列表
	 */
	public List<AppLogInfo> getAdvancedSearch(final DescribeAppLogListRequest req, final PageResultInfo pageResInfo){
	    LOGGER.debug("AppLogDaoImpl.getAdvancedSearch, request:{}",req);
	    PageRequestInfo pageInfo = new PageRequestInfo();
	    // The request's firstResult is passed on as the page number, together with pageSize as the
	    // number of records per page.
	    pageInfo.setPageNum(req.getFirstResult());
	    pageInfo.setPageRecordsNum(req.getPageSize());
	    final PageParameter pageParam = DBHelper.createPageParameter();
	    DBHelper.setPageRequestInfo(pageParam, pageInfo);
	    // Adds the bound values and the user SQL to pageParam, in the same order as their
	    // placeholders.
	    buildSelectSql(req.getSearchCondition(), req.getColumnName(), req.getOrderType(), pageParam);
	    PageResult pgRes = null;
	    pgRes = PaginationOperator.access(pageParam);
	    
		List<AppLogInfo> appLogLst = new ArrayList<AppLogInfo>();
		Map<String, Object> rsRowValue = null;
		AppLogInfo appLogInfo = null;
		List<AppObjectInfo> appObjectInfoLst = null;
	    // When pagination returns null, the list is empty and pageResInfo is left unchanged.
	    if ( pgRes != null){
		RsDataSet rs = new RsDataSet(pgRes.getSqlResultSet());

		for (int i = 0; i < rs.rowCount; i++ ){
		    rsRowValue = rs.getRowValues(i);
		    appLogInfo = translateFromDBResult(rsRowValue);
		    long appIndex = appLogInfo.getAppLogIndex();
		    
		    // Runs one extra query per log row to fill in its objects.
		    appObjectInfoLst = APP_OBJECT_DAO.getAppObjectByAppIndex(appIndex);
		    appLogInfo.setAppObjects(appObjectInfoLst);
		    
		    appLogLst.add(appLogInfo);
		}

		rs.clearAll();    	             
		// Copies the paging totals from pgRes into the caller's pageResInfo, which serves as a
		// second output of this method.
		DBHelper.setPageResultInfo(pageResInfo, pgRes);   
	    }
	    
	    return appLogLst;
	}

	/**
	 * Keeps the num rows with the highest applogindex and deletes the rest. Child rows go first
	 * because their subquery reads app_log, and both statements use the same ordering so they
	 * select the same indexes. num <= 0 deletes nothing.
	 */
	public void deleteExceedAppLog(int num){
		LOGGER.info("num is {}", num);
		if (num<=0) return;
		// num is an int, so only digits are concatenated into the SQL. With num = 100, the offset
		// skips the 100 highest indexes.
		String sql_delete_assosiation = "delete from applogobject where applogindex in (select applogindex from app_log order by applogindex desc offset "+num + ")";
		String sql_delelte_applog  = "delete from app_log where applogindex in (select applogindex from app_log order by applogindex desc offset "+num + ")";

		UpdateOperator update = DBHelper.createUpdateOperator();
		update.setSql(sql_delete_assosiation);
		update.access();
		
		// The same operator is reused with new SQL and no bound parameters.
		update.setSql(sql_delelte_applog);
		update.access();
		
		LOGGER.info("delete OK");
	}
	
	/**
	 * Returns the total number of app_log rows, regardless of status or application.
	 */
	public int countALL(){
		LOGGER.info("countall");
		QueryOperator query = DBHelper.createQueryOperator();
		query.setSql(QUERY_COUNT_ALL_SQL);
		query.access();
		List<Map<String, Object>> queryResult =  query.getSqlResultSet();
		// The value is read from the column named "count", as whatever number type the database gives.
		int number = ((Number) queryResult.get(0).get("count")).intValue();
		LOGGER.info("count number is {}",number);
		return number;
	}

	/**
	 * 构造查询SQL
	 */
	private void buildSelectSql(final Map<AppLogSearchAttr, String> searchCondition, final String sortAttr,
			final ResourceOrderType sortType, final PageParameter pageParam) {
		// 获取查询用的参数
		StringBuilder sqlBuilder = new StringBuilder(SELECT_SQL);

		// Each non-empty condition appends a fragment ending in "and" and binds one value, keeping
		// placeholders and parameters in step.
		final String appId = searchCondition.get(AppLogSearchAttr.APPID);
		if (!StringHelper.isNullOrEmpty(appId)) {
			sqlBuilder.append("applicationid = ? and");
			pageParam.addParameter(new SqlParameter(appId));
		}

		String status = searchCondition.get(AppLogSearchAttr.STATUS);
		if (!StringHelper.isNullOrEmpty(status)) {
			sqlBuilder.append(" status = ? and");
			// Upper-cased so the value can match status names stored by save, which stores the
			// OpStatus toString.
			pageParam.addParameter(new SqlParameter(status.toUpperCase()));
		}

		String operatorName = searchCondition.get(AppLogSearchAttr.OPERATOR);
		if (!StringHelper.isNullOrEmpty(operatorName)) {
			sqlBuilder.append(" lower(operatorname) like ? and");
			// Case-insensitive substring match, for example "Adm" becomes "%adm%" and is compared
			// against lower(operatorname).
			pageParam.addParameter(new SqlParameter("%" + operatorName.toLowerCase() + "%"));
		}

		String startTime = searchCondition.get(AppLogSearchAttr.STARTTIME);
		if (!StringHelper.isNullOrEmpty(startTime)) {
			// Both time bounds are inclusive and compared against starttime as the given strings.
			sqlBuilder.append(" starttime >= ? and");
			pageParam.addParameter(new SqlParameter(startTime));
		}

		String endTime = searchCondition.get(AppLogSearchAttr.ENDTIME);

		if (!StringHelper.isNullOrEmpty(endTime)) {
			sqlBuilder.append(" starttime <= ? and");
			pageParam.addParameter(new SqlParameter(endTime));
		}

		//去除查询尾部的 关键字 and 和 where
		int lastIndex = sqlBuilder.lastIndexOf("and");
		// With only appId set, "... where applicationid = ? and" is cut just before "and". With no
		// condition, the trailing "where " is cut, leaving "select * from app_log ". The base text
		// contains no "and", so the match is always the last appended fragment.
		if (lastIndex > 0) {
			sqlBuilder = sqlBuilder.delete(lastIndex, sqlBuilder.length());
		} else {
			lastIndex = sqlBuilder.lastIndexOf("where") ;
			if (lastIndex > 0) {
				sqlBuilder = sqlBuilder.delete(lastIndex, sqlBuilder.length());
			}
		}
		sqlBuilder.append(getOrderSql(sortAttr, sortType));
		pageParam.setUserSql(sqlBuilder.toString());
		LOGGER.info("SQL will be executed: {}", sqlBuilder.toString());
	}
	
	/**
     * 获取排序字段order by后的sql
     * @param sortAttr
     * @param sortType
     * @return
     */
    private String getOrderSql(final String sortAttr, final ResourceOrderType sortType) {
        // With no sort column or no sort type, logs are sorted by starttime, newest first.
        if (StringUtils.isEmpty(sortAttr) || null == sortType) {
            return DEFAULT_ORDER;
        }
        List<ResourceOrderInfo> orderInfos = new ArrayList<ResourceOrderInfo>();
        ResourceOrderInfo resourceOrder = new ResourceOrderInfo();
        // The key is lower-cased and passed on with the set of allowed columns from
        // getTableOrderFileds to DBHelper.buildOrderQuery.
        resourceOrder.setOrderKey(sortAttr.toLowerCase());
        resourceOrder.setOrderType(sortType);
        orderInfos.add(resourceOrder);

        return DBHelper.buildOrderQuery(orderInfos, getTableOrderFileds(), LOGGER);
    }
	
	/**
	 * Lists the four app_log columns that are accepted as sort keys.
	 */
	private Set<String> getTableOrderFileds() {
        Set<String> fileds = new HashSet<String>();
        fileds.add("applicationid");
        fileds.add("status");
        fileds.add("starttime");
        fileds.add("operatorname");
        return fileds;
    }
}
