/*
 * Inserts and reads applogobject rows, each of which ties one object to an app_log row through
 * applogindex. save stores a generated UUID as the row id along with the object's id, name and
 * type name, and returns the affected row count; AppLogDaoImpl.save treats any value other than 1
 * as a failure. getAppObjectByAppIndex maps each row of one log back to an AppObjectInfo.
 */
package com.misator.ame.application.repository;

import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.deployment.itfc.stack.model.data.AppObjectInfo;
import com.misator.ame.deployment.itfc.stack.model.types.AppObjectType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.QueryOperator;
import org.wcc.framework.persistence.access.operator.UpdateOperator;
import org.wcc.framework.util.UUIDGenerator;

public class AppLogObjectDaoImpl {
	private static final AppLogger LOGGER = AppLogger.getInstance(AppLogObjectDaoImpl.class);

	private static final String INSERT_SQL = "INSERT INTO applogobject(id, objectid, objectname, objecttype, applogindex) VALUES (?, ?, ?, ?, ?);";

	private static final String QUERY_APP_OBJECT_BY_KEY_SQL = "select * from applogobject where applogindex = ?";

	/**
	 * 生成日志记录
	 * @param appLogObject
	 * @return
	 */
	public int save(AppObjectInfo appLogObject, long appIndex) {
		LOGGER.debug("save AppLogObject start, appLogObject={}, appIndex={}",appLogObject,appIndex);
		// A null object returns -1 without touching the database, which the caller counts as a
		// failed insert.
		if (null == appLogObject){
			LOGGER.error("save AppLogObject failed, invalid parameters, appLogObject is null.");
			return -1;
		}

		String id = UUIDGenerator.generateUUID();
		LOGGER.debug("save AppLogObject UUIDGenerator.generateUUID() return id={}", id);

		UpdateOperator update = DBHelper.createUpdateOperator();
		update.setSql(INSERT_SQL);
		update.addParameter(id);
		update.addParameter(appLogObject.getObjectID());
		update.addParameter(appLogObject.getObjectName());
		// getType() must be non-null; its toString is stored and later read back through
		// AppObjectType.valueOf.
		update.addParameter(appLogObject.getType().toString());
		update.addParameter(appIndex);


		update.access();
		return update.getEffectCounts();
	}

	@SuppressWarnings("unchecked")
	public List<AppObjectInfo> getAppObjectByAppIndex(final long appIndex) {
		QueryOperator query = DBHelper.createQueryOperator();
		query.setSql(QUERY_APP_OBJECT_BY_KEY_SQL);
		query.addParameter(appIndex);
		query.access();
		List<Map<String, Object>> queryResult =  query.getSqlResultSet();
		// No rows yields the shared immutable empty list, so callers must not add to the result.
		if(null == queryResult || queryResult.isEmpty()){
			return Collections.EMPTY_LIST;
		}
		List<AppObjectInfo> appObjectInfoLst = new ArrayList<AppObjectInfo>();
		AppObjectInfo appObjectInfo = null;
		for(Map<String, Object> dbResult : queryResult){
			appObjectInfo = translateAppObjectFromDBResult(dbResult);
			appObjectInfoLst.add(appObjectInfo);
		}

		return appObjectInfoLst;
	}

	private AppObjectInfo translateAppObjectFromDBResult(final Map<String, Object> dbResult) {
		final String objectId = (String) dbResult.get("objectid");
		final String objectName = (String) dbResult.get("objectname");
		final String objectType = (String) dbResult.get("objecttype");

		// The generated id column is not read back. valueOf throws when objecttype is null or is
		// not an AppObjectType constant name.
		final AppObjectInfo appObjectInfo = new AppObjectInfo(objectId, objectName, AppObjectType.valueOf(objectType));
		
		return appObjectInfo;
	}
}
