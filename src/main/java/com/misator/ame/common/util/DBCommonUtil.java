/*
 * Runs parameterised update SQL through DBHelper's update operator and draws sequence numbers from
 * the default data source. Failures become StackException codes or -1.
 */
package com.misator.ame.common.util;

import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.exceptions.StackException;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.base.DBAccessException;
import org.wcc.framework.persistence.access.operator.UpdateOperator;
import org.wcc.framework.persistence.seq.SeqOperator;

public class DBCommonUtil {
	private static final AppLogger LOGGER = AppLogger.getInstance(
			DBCommonUtil.class);

	public void commonSqlUpdateExecute(String sql, Object[] params)
			throws StackException {
		// An empty params array is accepted. Parameters are bound in array order, one per
		// placeholder. Code 5100002 marks bad input and 5100007 marks a database failure.
		if (StringUtils.isEmpty(sql) || null == params) {
			LOGGER.error("[AME]commonSqlUpdateExecute:"
					+ " input param is null or empty");
			throw new StackException(5100002);
		}
		LOGGER.info("[AME]commonSqlUpdateExecute: sql={}, params={}", sql,
				params);
		UpdateOperator update =  DBHelper.createUpdateOperator();
		update.setSql(sql);
		for (Object o : params) {
			update.addParameter(o);
		}
		try {
			update.access();
		} catch (DBAccessException e) {
			LOGGER.error("[AME]commonSqlUpdateExecute: db access exception ", e);
			throw new StackException(5100007);
		}
		LOGGER.debug("[AME]commonSqlUpdateExecute: executed successfully");
		return;
	}

	public static long getIDBIndex(String sequenceName) {
		long seq = 0;
		try {
			seq = SeqOperator.nextSequenceNumAsLong("SYSDATASOURCE_DEFAULT",
					sequenceName);
		} catch (Exception e) {
			LOGGER.error(
					"ObjectOperatorImpl.getNextSequence failed generate sequenceName exception={}",
					e);
			// Callers must treat -1 as failure, since any exception from the sequence lookup ends
			// here.
			return -1;
		}
		return seq;
	}
}
