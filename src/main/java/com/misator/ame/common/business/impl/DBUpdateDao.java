package com.misator.ame.common.business.impl;

import com.misator.ame.scaling.itfc.request.UpdateGroupStatusRequest;

import java.util.List;

/**
 * db update dao class
 */
public class DBUpdateDao {
	/**
	 * sql
	 */
	private String sql;
	/**
	 * object list
	 */
	private List<Object> paraList;
	/**
	 * retry times
	 */
	private int retryTime;
	// 用于扩缩容，发送消息通知servicegroup
	private UpdateGroupStatusRequest updateGroupRequest;

	/**
	 * 构造函数
	 * 
	 * @param updateSql
	 *            sql
	 * @param updateParaList
	 *            para list
	 */
	public DBUpdateDao(final String updateSql, final List<Object> updateParaList) {
		// updateGroupRequest stays null, so DBUpdate runs only the SQL and sends no notification.
		this.sql = updateSql;
		this.paraList = updateParaList;
	}

	/**
	 * paraList is stored by reference. Changes the caller makes before the next sweep alter the
	 * parameters that get bound.
	 */
	public DBUpdateDao(final String updateSql,
			final List<Object> updateParaList,
			final UpdateGroupStatusRequest updateGroupRequest) {
		this.sql = updateSql;
		this.paraList = updateParaList;
		this.updateGroupRequest = updateGroupRequest;
	}

	/**
	 * set sql
	 * 
	 * @param updateSql
	 *            sql
	 */
	public void setSql(final String updateSql) {
		this.sql = updateSql;
	}

	/**
	 * get sql
	 * 
	 * @return sql
	 */
	public String getSql() {
		return this.sql;
	}

	/**
	 * set paralist
	 * 
	 * @param updateParaList
	 *            paralist
	 */
	public void setParaList(final List<Object> updateParaList) {
		this.paraList = updateParaList;
	}

	/**
	 * get paralist
	 * 
	 * @return paralist
	 */
	public List<Object> getParaList() {
		return this.paraList;
	}

	/**
	 * set retry time
	 * 
	 * @param rTime
	 *            retry time
	 */
	public void setRetryTime(final int rTime) {
		this.retryTime = rTime;
	}

	/**
	 * increase time
	 */
	public void increaseRetryTime() {
		// Called by DBUpdate after each failed attempt; entries are dropped once this reaches 360.
		++this.retryTime;
	}

	/**
	 * get retry time
	 * 
	 * @return retry times
	 */
	public int getRetryTime() {
		return this.retryTime;
	}

	public UpdateGroupStatusRequest getUpdateGroupRequest() {
		return this.updateGroupRequest;
	}

	public void setUpdateGroupRequest(
			final UpdateGroupStatusRequest updateGroupRequest) {
		this.updateGroupRequest = updateGroupRequest;
	}

	@Override
	public String toString() {
		// Used in DBUpdate log lines. It omits updateGroupRequest.
		StringBuilder builder = new StringBuilder();
		builder.append("DBUpdateDao [sql=");
		builder.append(sql);
		builder.append(", paraList=");
		builder.append(paraList);
		builder.append(", retryTime=");
		builder.append(retryTime);
		builder.append("]");
		return builder.toString();
	}

}
