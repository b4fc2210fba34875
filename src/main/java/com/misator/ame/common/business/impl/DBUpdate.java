/*
 * Pending SQL updates are kept in a shared static queue and replayed until they succeed or run out
 * of retries. Each update can carry a scaling-group status request. addDbUpdateDao appends an
 * entry, and updateDb, called on each tick of DBUpdateTimer, runs every entry's statement and then
 * sends its request, if it has one. Entries that succeed, or that fail after retryTime has reached
 * 360, are removed; other failures stay for the next pass. Both methods synchronize on the class,
 * so an add waits while a pass is running.
 */
package com.misator.ame.common.business.impl;

import com.misator.ame.scaling.itfc.request.UpdateGroupStatusRequest;
import com.misator.ame.scaling.itfc.response.UpdateGroupStatusResponse;
import com.misator.ame.software.business.impl.RemoteInstFactory;

import java.util.LinkedList;
import java.util.List;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.access.operator.UpdateOperator;

/**
 * db update
 * 
 */
public final class DBUpdate {

	/**
	 * logger
	 */
	private static final AppLogger LOGGER = AppLogger
			.getInstance(DBUpdate.class);
	/**
	 * dbupdate dao
	 */
	private static List<DBUpdateDao> updateDaos = new LinkedList<DBUpdateDao>();

	private DBUpdate() {
	}

	/**
	 * add db update dao
	 * 
	 * @param sql
	 *            sql
	 * @param paraList
	 *            paraList
	 * @param updateRequest
	 *            scaling group status request, may be null
	 */
	public static synchronized void addDbUpdateDao(final String sql,
			List<Object> paraList, UpdateGroupStatusRequest updateRequest) {
		// Entries are replayed in the order they were added.
		updateDaos.add(new DBUpdateDao(sql, paraList, updateRequest));
	}

	/**
	 * update db
	 */
	public static synchronized void updateDb() {
		LOGGER.debug("in DBUpdateTimer:{}", updateDaos);
		DBUpdateDao dbUpdateDao = null;
		// len is tracked by hand because entries are removed during the loop; i moves forward only
		// when an entry stays in the list.
		int len = updateDaos.size();
		for (int i = 0; i < len;) {
			dbUpdateDao = updateDaos.get(i);
			if (null == dbUpdateDao) {
				++i;
				continue;
			}
			// Each entry gets a new operator, and its parameters are bound in list order.
			UpdateOperator update = DBHelper.createUpdateOperator();
			update.setSql(dbUpdateDao.getSql());
			if (null != dbUpdateDao.getParaList()) {
				for (Object object : dbUpdateDao.getParaList()) {
					update.addParameter(object);
				}
			}
			// Success needs three things: the SQL succeeds, and, when there is a request, the
			// remote call does not throw and returns result 0.
			boolean result = true;
			try {
				update.access();
			} catch (DBOperatorException e) {
				LOGGER.error("in DBUpdateTimer: update.access exception, sql:"
						+ dbUpdateDao, e);
				result = false;
			}
			// 发送消息通知servicegroup
			UpdateGroupStatusRequest request = dbUpdateDao
					.getUpdateGroupRequest();
			UpdateGroupStatusResponse response = null;
			// The request is sent even when the SQL failed, so a retried entry runs both the
			// statement and the request again.
			if (request != null) {
				try {
					response = RemoteInstFactory.getScalingInst()
							.updateGroupStatus(request);
				} catch (Exception e) {
					LOGGER.error(
							"in DBUpdateTimer: update ScalingGroup stautus error",
							e);
					result = false;
				}
			}
			if (request != null
					&& (response == null || response.getResult() != 0)) {
				LOGGER.error("in DBUpdateTimer: update ScalingGroup stautus fail");
				result = false;
			}
			// retryTime starts at 0 and grows by one for each failed pass. An entry that keeps
			// failing is dropped on the pass where retryTime is already 360, which makes 361
			// attempts in all.
			if (!result && dbUpdateDao.getRetryTime() < 360) {
				++i;
				dbUpdateDao.increaseRetryTime();
				continue;
			} else {
				if (result) {
					LOGGER.warn("in DBUpdateTimer: update.access successful, sql:{} ",
							dbUpdateDao);
				} else {
					LOGGER.error(
							"in DBUpdateTimer: data out of bound for times:{}",
							dbUpdateDao.getRetryTime());
				}
				// Removing shifts the next entry into index i, so i is kept and len shrinks
				// instead.
				updateDaos.remove(i);
				--len;
				continue;
			}
		}
	}
}
