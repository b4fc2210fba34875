/*
 * Reads and writes rows of the ip_bind_listener table, which records which VM IP is bound to which
 * listener, with its port, protocol, status and error code. Inserts go through a cached
 * TableOperator. Queries, deletes and status updates each build their own operator with positional
 * parameters, often assembling a WHERE clause from whichever arguments are non-empty. Result rows
 * are mapped to IPBindInfoBean by two private helpers. Database failures become StackException in
 * most methods, but the batch lookup, batch status update and status lookup methods log the
 * failure and continue or return an empty list instead.
 */
package com.misator.ame.vlb.repository;

import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.vlb.repository.db.model.IPBindInfoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.access.operator.QueryOperator;
import org.wcc.framework.persistence.access.operator.RsDataSet;
import org.wcc.framework.persistence.access.operator.TableOperator;
import org.wcc.framework.persistence.access.operator.UpdateOperator;
import org.wcc.framework.persistence.dao.DaoFactoryException;

public class IPBindInfoDBAccessor {

	private final AppLogger LOGGER = AppLogger.getInstance(IPBindInfoDBAccessor.class);

	/**
	 * Cached table operator, filled lazily by getTableOperator and reused by later inserts; it
	 * stays null after a failed creation, so the next call tries again.
	 */
	private TableOperator<IPBindInfoBean> table;


	private static final String QUERY_BY_VMID_SQL = "select * from ip_bind_listener where vmid = ?;";

	// 删除一个VM 的LB 信息
	private static final String DELETE_IPBINDINFO_BY_CONDITION = "delete from ip_bind_listener where ";

	private static final String QUERY_ON_CONDITION = "select * from ip_bind_listener where ";

	/**
	 * The placeholders are bound in this order: status, errorcode, vmip, vmid, listenerid;
	 * batchUpdateStatus adds its parameters in the same order.
	 */
	private static final String UPDATE_STATUS = "update ip_bind_listener set status=?, errorcode=? where vmip=? and vmid=? and listenerid=?";

	private static final String QUERY_IPINFO_ON_BY_IPINFO = "select * from ip_bind_listener where vmid = ? and vmip = ? and listenerid = ? ";
	/**
	 * get table whose name is 'ip_bind_listener'
	 * @return
	 */
	private TableOperator<IPBindInfoBean> getTableOperator() {

		// Returns the cached operator, so at most one is created per accessor instance unless
		// creation fails.
		if(table != null){
			return table;
		}

		try {
			/** 获得到VALUE PO 这一层 **/
			table = new TableOperator<IPBindInfoBean>("SYSDATASOURCE_DEFAULT", "ip_bind_listener", IPBindInfoBean.class);
		} catch (DaoFactoryException de) {
			LOGGER.error("new TableOperator<IPBindInfoBean> failed!", de);
			// Leaves the field null so callers can detect the failure from the return value.
			table =  null;
		}catch (Exception e) {
			LOGGER.error("new TableOperator<IPBindInfoBean> failed!", e);
			table =  null;
		}
		return table;
	}

	public void insertBatch(List<IPBindInfoBean> ipBindInfoBeanList) throws StackException {
		LOGGER.debug("Enter insertBatch, ipBindInfoBeanList is :{}",ipBindInfoBeanList);

		/** check table,input param **/
		if(null == ipBindInfoBeanList || ipBindInfoBeanList.isEmpty()){
			LOGGER.error("insertBatch: input para ipBindInfoBeanList is null or empty.");
			return;
		}

		// This call also fills the table field used on the next line, so it must run before the
		// insert.
		if(getTableOperator() == null){
			LOGGER.error("insertBatch: TableOperator is null");
			throw new StackException(5100007);
		}

		try {
			// One batch call inserts the whole list; any DBOperatorException becomes
			// StackException 5100007.
			table.insertBatch(ipBindInfoBeanList);
		} catch (DBOperatorException e) {
			LOGGER.error("insertBatch: ipBindInfoBeanList is :{}",ipBindInfoBeanList);
			LOGGER.error("insertBatch: table.insertBatch failed, DBOperatorException is ",e);
			throw new StackException(5100007);
		}

		LOGGER.debug("Leave insertBatch, insert success.");
	}

	/**
	 * Differs from search in its status filter: it drops every row of any VM that has at least one
	 * row whose status is in filterStatus, not just the matching rows. Blank vmId or vmIp adds no
	 * condition, and with no conditions at all every row is returned.
	 */
	public List<IPBindInfoBean> searchBindVLBInfo(String vmId, String vmIp,List<String> filterStatus) throws StackException {
		LOGGER.debug("Enter search, vmId is :{}, vmIp is :{}, filterStatus:{}",vmId,vmIp,filterStatus);

		/** instantiate QueryOperator **/
		QueryOperator query = DBHelper.createQueryOperator();

		/** init SQL String **/
		StringBuilder sqlBuilder = new StringBuilder(QUERY_ON_CONDITION);

		/**
		 * According to different conditions, to build dynamic SQL string
		 */
		if (StringUtils.isNotBlank(vmId)) {
			// Each condition ends in "and" so the next one can follow; the trailing "and" is cut
			// off below.
			sqlBuilder.append(" vmid = ? and");
			query.addParameter(vmId);
		}

		if (StringUtils.isNotBlank(vmIp)) {
			sqlBuilder.append(" vmip = ? and");
			query.addParameter(vmIp);
		}

		if(filterStatus != null && !filterStatus.isEmpty()){
			// A subquery selects the VMs to exclude; one "?" per status is appended, and its
			// parameter is added in the same order as the placeholder.
			sqlBuilder.append(" vmid not in (select distinct vmid from ip_bind_listener where status in (");
			for(String s : filterStatus){
				sqlBuilder.append("?,");
				query.addParameter(s);
			}
			// need remove the last ','
			int lastIndex = sqlBuilder.lastIndexOf(",");
			// The prefix always precedes the comma, so the index is positive whenever a status was
			// added; the cut drops the final comma, e.g. "in (?,?," becomes "in (?,?" before "))"
			// closes both lists.
			if(lastIndex > 0){
				sqlBuilder = sqlBuilder.delete(lastIndex, sqlBuilder.length());
			}
			sqlBuilder.append(")) and ");
		}

		/**
		 * we need to remove the last 'and'
		 * 1) if there is at least one condition, the 'and' is what we want to remove
		 * 2) if there is no condition, the trailing 'where' should be removed instead.
		 */
		int lastIndex = sqlBuilder.lastIndexOf("and");
		// Example: with vmId "vm1" only, the SQL is "... where  vmid = ? and"; cutting at the last
		// "and" leaves "... where  vmid = ? ". With no condition no "and" is found (-1), so
		// "where" itself is removed and the query reads the whole table.
		if(lastIndex > 0){
			sqlBuilder = sqlBuilder.delete(lastIndex, sqlBuilder.length());
		}else{
			lastIndex = sqlBuilder.lastIndexOf("where");
			if(lastIndex > 0){
				sqlBuilder = sqlBuilder.delete(lastIndex, sqlBuilder.length());
			}
		}

		query.setSql(sqlBuilder.toString());

		try {
			query.access();
		} catch (DBOperatorException e) {
			LOGGER.error("search: vmId is :{}, vmIp is :{}, filterStatus:{}",vmId,vmIp,filterStatus);
			LOGGER.error("search: DBOperatorException e",e);
			throw new StackException(5100007);
		}

		// No result set is treated as no rows and gives an immutable empty list.
		if (!query.resultSetAvailable()) {
			LOGGER.info("select stacks finish, response is empty");
			return Collections.emptyList();
		}

		List<IPBindInfoBean> list = getIpBindInfoListFromRsDataSet(new RsDataSet(query.getSqlResultSet()));

		LOGGER.debug("Leave search, searchResult is :{}", list);

		return list;

	}

	/**
	 * Builds the same kind of dynamic query as searchBindVLBInfo, but excludes only the individual
	 * rows whose status is in filterStatus.
	 */
	public List<IPBindInfoBean> search(String vmId, String vmIp,List<String> filterStatus) throws StackException {
		LOGGER.debug("Enter search, vmId is :{}, vmIp is :{}, filterStatus:{}",vmId,vmIp,filterStatus);

		/** instantiate QueryOperator **/
		QueryOperator query = DBHelper.createQueryOperator();

		/** init SQL String **/
		StringBuilder sqlBuilder = new StringBuilder(QUERY_ON_CONDITION);

		/**
		 * According to different conditions, to build dynamic SQL string
		 */
		if (StringUtils.isNotBlank(vmId)) {
			sqlBuilder.append(" vmid = ? and");
			query.addParameter(vmId);
		}

		if (StringUtils.isNotBlank(vmIp)) {
			sqlBuilder.append(" vmip = ? and");
			query.addParameter(vmIp);
		}

		if(filterStatus != null && !filterStatus.isEmpty()){
			sqlBuilder.append(" status not in ( ");
			for(String s : filterStatus){
				sqlBuilder.append("?,");
				query.addParameter(s);
			}
			// Example: filterStatus ["A","B"] gives " status not in ( ?,?,"; removing from the
			// last comma gives " status not in ( ?,?" and then ") and" closes the list.
			int lastIndex = sqlBuilder.lastIndexOf(",");
			if(lastIndex > 0){
				sqlBuilder = sqlBuilder.delete(lastIndex, sqlBuilder.length());
			}
			sqlBuilder.append(") and");
		}

		/**
		 * we need to remove the last 'and'
		 * 1) if there is at least one condition, the 'and' is what we want to remove
		 * 2) if there is no condition, the trailing 'where' should be removed instead.
		 */
		int lastIndex = sqlBuilder.lastIndexOf("and");
		// Same trailing-"and" or trailing-"where" cleanup as in searchBindVLBInfo.
		if(lastIndex > 0){
			sqlBuilder = sqlBuilder.delete(lastIndex, sqlBuilder.length());
		}else{
			lastIndex = sqlBuilder.lastIndexOf("where");
			if(lastIndex > 0){
				sqlBuilder = sqlBuilder.delete(lastIndex, sqlBuilder.length());
			}
		}

		query.setSql(sqlBuilder.toString());

		try {
			query.access();
		} catch (DBOperatorException e) {
			LOGGER.error("search: vmId is :{}, vmIp is :{}, filterStatus:{}",vmId,vmIp,filterStatus);
			LOGGER.error("search: DBOperatorException e",e);
			throw new StackException(5100007);
		}

		if (!query.resultSetAvailable()) {
			LOGGER.info("select stacks finish, response is empty");
			return Collections.emptyList();
		}

		List<IPBindInfoBean> list = getIpBindInfoListFromRsDataSet(new RsDataSet(query.getSqlResultSet()));

		LOGGER.debug("Leave search, searchResult is :{}", list);

		return list;

	}

	/**
	 * Looks up rows that match any of the given (vmid, vmip, listenerid) triples. Unlike most
	 * methods here it never throws: a null or empty list, a database error or no result set all
	 * yield a new empty list.
	 */
	public List<IPBindInfoBean> batchSelectIpBindInfo(List<IPBindInfoBean> searchList){
		if(searchList == null || searchList.isEmpty()){
			LOGGER.warn("batchSelectIpBindInfo return empty list, searchList is null or empty.");
			return new ArrayList<IPBindInfoBean>();
		}

		LOGGER.debug("Enter batchSelectIpBindInfo, searchList:{}", searchList);

		QueryOperator query = new QueryOperator();
		StringBuilder sql = new StringBuilder(QUERY_ON_CONDITION);
		// Each non-null bean adds one parenthesized group "(vmid=? and vmip=? and listenerid=?)"
		// followed by " or ", with three parameters in the same order, so two beans give two
		// groups joined by "or".
		for(IPBindInfoBean bean : searchList){
			if(bean == null){
				continue;
			}
			sql.append(" (");
			sql.append("vmid=?");
			query.addParameter(bean.getVmId());
			sql.append(" and vmip=?");
			query.addParameter(bean.getVmIp());
			sql.append(" and listenerid=?");
			query.addParameter(bean.getListenerId());
			sql.append(")");
			sql.append(" or ");
		}

		// The text passed in ends with the separator appended after the last group.
		query.setSql(StringHelper.removeLastStr(sql.toString(), "or"));

		/** execute SQL query **/
		try {
			query.access();
		} catch (DBOperatorException e) {
			LOGGER.error("batchSelectIpBindInfo error, searchList:{}", searchList);
			LOGGER.error("getIPBindInfoByVmId: DBOperatorException e",e);
			return new ArrayList<IPBindInfoBean>();
		}

		if (!query.resultSetAvailable()) {
			LOGGER.info("select stacks finish, response is empty");
			return new ArrayList<IPBindInfoBean>();
		}
		List<IPBindInfoBean> list = getIpBindInfoListFromRsDataSet(new RsDataSet(query.getSqlResultSet()));
		LOGGER.debug("Leave batchSelectIpBindInfo, return:{}", list);
		return list;

	}

	/**
	 * Returns every row stored for one VM; an empty or null vmId returns an empty list without
	 * querying.
	 */
	public List<IPBindInfoBean> getIPBindInfoByVmId(String vmId) throws StackException {
		LOGGER.debug("Enter getIPBindInfoByVmId, vmId is :{}",vmId);

		if(StringUtils.isEmpty(vmId)){
			LOGGER.error("getIPBindInfoByVmId: input para vmId is invalid");
			return Collections.emptyList();
		}

		/** instantiate QueryOperator and build sql query string **/
		QueryOperator query = DBHelper.createQueryOperator();

		query.setSql(QUERY_BY_VMID_SQL);
		query.addParameter(vmId);

		/** execute SQL query **/
		try {
			query.access();
		} catch (DBOperatorException e) {
			LOGGER.error("getIPBindInfoByVmId: vmId is :{}",vmId);
			LOGGER.error("getIPBindInfoByVmId: DBOperatorException e",e);
			throw new StackException(5100007);
		}

		if (!query.resultSetAvailable()) {
			LOGGER.info("select stacks finish, response is empty");
			return Collections.emptyList();
		}

		List<IPBindInfoBean> list = getIpBindInfoListFromRsDataSet(new RsDataSet(query.getSqlResultSet()));
		LOGGER.debug("Leave getIPBindInfoByVmId, queryResult is :{}", list);
		return list;

	}

	/**
	 * Deletes rows matching every non-empty argument, so passing fewer arguments deletes more
	 * rows: vmId alone removes all bindings of that VM. It returns without deleting when all three
	 * are empty.
	 */
	public void deleteAfterUnbind(String vmId, String vmIp, String listenerId) throws StackException {
		LOGGER.debug("Enter deleteAfterUnbind, vmId is :{}, vmIp is :{}, listenerId is :{}",vmId,vmIp,listenerId);

		// This guard makes sure at least one condition is appended below, so the else branch that
		// skips the delete is not reached from this entry.
		if(StringUtils.isEmpty(vmId) && StringUtils.isEmpty(vmIp) && StringUtils.isEmpty(listenerId)){
			LOGGER.error("deleteAfterUnbind: vmId, vmIp and listenerId are all null or empty");
			return;
		}

		/** init UpdateOperator **/
		UpdateOperator update = DBHelper.createUpdateOperator();

		/** init SQL String **/
		StringBuilder sql = new StringBuilder(DELETE_IPBINDINFO_BY_CONDITION);

		/**
		 * According to different conditions, to build dynamic SQL string
		 */
		if (StringUtils.isNotEmpty(vmId)) {
			// isNotEmpty is used here, so a whitespace-only value still becomes a condition,
			// unlike the isNotBlank checks in the search methods.
			sql.append(" vmid = ? and");
			update.addParameter(vmId);
		}

		if (StringUtils.isNotEmpty(vmIp)) {
			sql.append(" vmip = ? and");
			update.addParameter(vmIp);
		}

		if (StringUtils.isNotEmpty(listenerId)) {
			sql.append(" listenerId = ? and");
			update.addParameter(listenerId);
		}

		/**
		 * we need to remove the last 'and'; if there is no condition,
		 * nothing is deleted.
		 */
		int lastIndex = sql.lastIndexOf("and");
		if (lastIndex > 0) {
			// Example: only listenerId "l1" gives "delete from ip_bind_listener where  listenerId
			// = ? " after the trailing "and" is removed.
			sql = sql.delete(lastIndex, sql.length());

		} else {
			// no condition, skip the delete
			LOGGER.warn("deleteAfterUnbind: no any condition in sql.");
			return;
		}

		update.setSql(sql.toString());

		try {
			update.access();
		} catch (DBOperatorException e) {
			LOGGER.error("deleteAfterUnbind: vmId is :{}, vmIp is :{}, listenerId is :{}",vmId,vmIp,listenerId);
			LOGGER.error("deleteAfterUnbind: DBOperatorException e",e);
			throw new StackException(5100007);
		}

		LOGGER.debug("Leave deleteAfterUnbind, delete success.");

	}

	/**
	 * Sets the same status and error code on each listed binding, one UPDATE statement per bean,
	 * matched by vmip, vmid and listenerid. The statements run separately, so a failing row is
	 * logged and skipped while earlier and later rows are still updated. A null or empty list or
	 * an empty status does nothing.
	 */
	public void batchUpdateStatus(List<IPBindInfoBean> beanList, String status, int errorCode){
		if(beanList == null || beanList.isEmpty()){
			LOGGER.error("updateStatus error, beanList is null or empty.");
			return;
		}

		if(StringUtils.isEmpty(status)){
			LOGGER.error("updateStatus error, status is empty");
			return;
		}

		LOGGER.debug("Enter batchUpdateStatus, status:{}, list:{}", status, beanList);
		UpdateOperator update = null;
		for(IPBindInfoBean bean : beanList){
			LOGGER.info("batchUpdateStatus, bean:{}", bean);
			// A fresh operator per bean keeps one row's parameters from mixing with the next
			// row's.
			update = new UpdateOperator();
			update.setSql(UPDATE_STATUS);
			update.addParameter(status);
			update.addParameter(Integer.valueOf(errorCode));
			update.addParameter(bean.getVmIp());
			update.addParameter(bean.getVmId());
			update.addParameter(bean.getListenerId());

			try {
				update.access();
			} catch (DBOperatorException e) {
				LOGGER.error("batchUpdateStatus skipped, {}", bean);
			}
		}
	}

	/**
	 * Deletes each non-null bean through deleteAfterUnbind, using its empty fields as wildcards.
	 * The first database failure throws and stops the loop, and rows deleted before it stay
	 * deleted.
	 */
	public void batchDelete(List<IPBindInfoBean> list) throws StackException{
		if(list == null || list.isEmpty()){
			LOGGER.error("Leave batchDelete, list is null or empty.");
			return;
		}

		for(IPBindInfoBean bean : list){
			if(bean == null){
				LOGGER.warn("skip delete, bean is null");
				continue;
			}
			deleteAfterUnbind(bean.getVmId(), bean.getVmIp(), bean.getListenerId());
		}

	}

	/**
	 * Exact lookup of one binding by all three keys. Any empty key raises StackException 5100001;
	 * no matching row returns null. When several rows match, only the first one returned is given
	 * back.
	 */
	public IPBindInfoBean searchIpInfo(String vmId, String vmIp, String listenerId) throws StackException {
		LOGGER.debug("Enter searchIpInfo, vmId is :{}, vmIp is :{}, listenerId is :{}",vmId,vmIp,listenerId);

		if(StringUtils.isEmpty(vmId) || StringUtils.isEmpty(vmIp) || StringUtils.isEmpty(listenerId)){
			LOGGER.error("searchIpInfo(), param is invalid");
			throw new StackException(5100001);
		}

		/** instantiate QueryOperator **/
		QueryOperator query = DBHelper.createQueryOperator();
		query.setSql(QUERY_IPINFO_ON_BY_IPINFO);
		query.addParameter(vmId);
		query.addParameter(vmIp);
		query.addParameter(listenerId);

		/** execute SQL query **/
		try {
			query.access();
		} catch (DBOperatorException e) {
			LOGGER.error("searchIpInfo: vmId is :{}, vmIp is :{}, listenerId is :{}",vmId,vmIp,listenerId);
			LOGGER.error("searchIpInfo: DBOperatorException e",e);
			throw new StackException(5100007);
		}

		// An empty result returns null here, before the result-set check below is reached.
		List<Map<String, Object>> sqlResult = query.getSqlResultSet();
		if (sqlResult == null || sqlResult.isEmpty()) {
			LOGGER.error("searchIpInfo() sqlResult is null or empty");
			return null;

		}

		if (!query.resultSetAvailable()) {
			LOGGER.info("select stacks finish, response is empty");
			return null;
		}

		List<IPBindInfoBean> list = getIpBindInfoListFromRsDataSet(new RsDataSet(query.getSqlResultSet()));
		LOGGER.debug("Leave searchIpInfo, searchResult is :{}", list);

		return list.get(0);
	}

	/**
	 * Returns the status column of every row whose vmid is in the list, one entry per row, so
	 * duplicate statuses are kept. Empty ids are skipped, and a database error returns an empty
	 * list instead of throwing.
	 */
	public List<String> getListenerStatusByVmIds(List<String> vmIds){
		if(vmIds == null || vmIds.isEmpty()){
			LOGGER.warn("getListenerStatusByVmIds skipped, vmIds is null or empty.");
			return new ArrayList<String>();
		}

		LOGGER.debug("Enter getListenerStatusByVmIds, vmIds:{}",vmIds);
		QueryOperator query = new QueryOperator();
		StringBuilder sql = new StringBuilder("select status from ip_bind_listener where vmid in (");
		for(String vmId : vmIds){
			if(!StringUtils.isEmpty(vmId)){
				// Each id adds " ?," and its parameter in matching order; the final comma is
				// handed to removeLastStr and ")" closes the list.
				sql.append(" ?,");
				query.addParameter(vmId);
			}
		}
		String sqlString = StringHelper.removeLastStr(sql.toString(), ",") + ")";
		query.setSql(sqlString);

		/** execute SQL query **/
		try {
			query.access();
		} catch (DBOperatorException e) {
			LOGGER.error("getListenerStatusByVmIds error.",e);
			LOGGER.error("getListenerStatusByVmIds error. sql is:{}", sqlString);
			return new ArrayList<String>();
		}

		List<String> status = new ArrayList<String>();
		if (query.resultSetAvailable()) {
			RsDataSet rsData = new RsDataSet(query.getSqlResultSet());
			for(int i=0; i < rsData.rowCount; i++){
				// The query selects a single column, so index 0 reads the status of the current
				// row before the cursor moves on.
				status.add(rsData.getFieldValueAsString(0));
				rsData.next();
			}
		}
		LOGGER.debug("Leave getListenerStatusByVmIds, status:{}",status);
		return status;
	}

	private List<IPBindInfoBean> getIpBindInfoListFromRsDataSet(RsDataSet rsData) {
		List<IPBindInfoBean> retList = new ArrayList<IPBindInfoBean>();
		IPBindInfoBean bean = null;
		// Maps the current row, then next() advances, so rowCount iterations read each row once in
		// result order.
		for(int i=0; i<rsData.rowCount; i++){
			bean = getIpBindInfoFromRsDataSet(rsData);
			retList.add(bean);
			rsData.next();
		}
		return retList;
	}

	private IPBindInfoBean getIpBindInfoFromRsDataSet(RsDataSet rsData){
		IPBindInfoBean bean = new IPBindInfoBean(rsData.getFieldValueAsString("vmid"), rsData.getFieldValueAsString("vmip"), rsData.getFieldValueAsString("listenerid"));
		bean.setLbId(rsData.getFieldValueAsString("lbid"));
		bean.setLbName(rsData.getFieldValueAsString("lbname"));
		Integer port = rsData.getFieldValueAsInteger("port");
		// A null port or error code is stored as 0, since the bean setters take a plain int.
		bean.setPort(port == null ? 0 : port);
		bean.setProtocol(rsData.getFieldValueAsString("protocol"));
		bean.setStatus(rsData.getFieldValueAsString("status"));
		Integer errorCode = rsData.getFieldValueAsInteger("errorcode");
		bean.setErrorCode(errorCode == null ? 0 : errorCode);
		return bean;
	}

}
