/*
 * Gathers constants shared by the database code: integer result codes, table names, and column
 * names grouped by table prefix (APP_LOG_, APP_LOG_OBJECT_, TASK_, INSTANCE_USER_,
 * AME_RES_PICTURE_). Each string is a lowercase table or column name, so changing a value changes
 * what any query built from it refers to.
 */
package com.misator.ame.application.repository.db.constants;

public final class DBConstant {

	public static final long VALID_ID = 0L;

	/**
	 * The three result codes are -1, 0 and 1 and are all distinct, so plain integer comparison
	 * tells them apart.
	 */
	public static final int INVALID_DB_EFFECTS = -1;

	public static final int DB_OPERATION_SUCCESS = 0;

	public static final int DB_OPERATION_EFFECT_SUCCESS = 1;

	public static final String APP_LOG_TABLE = "app_log";

	public static final String APP_LOG_OBJECT_TABLE = "applogobject";
	
	public static final String TASK_TABLE = "task";
	
	public static final String INSTANCE_USER_TABLE = "instance_user_relation";

	public static final String TABLE_COUNT = "count";
	
	public static final String APP_LOG_COL_APP_ID = "applicationid";

	public static final String APP_LOG_COL_STATUS = "status";

	public static final String APP_LOG_COL_START_TIME = "starttime";

	public static final String APP_LOG_COL_OPERATOR_NAME = "operatorname";

	public static final String APP_LOG_COL_APP_LOG_INDEX = "applogindex";

	public static final String APP_LOG_COL_UPDATE_TIME = "updatetime";

	public static final String APP_LOG_COL_OPERATOR_TYPE = "operationtype";

	public static final String APP_LOG_COL_FAIL_REASON_CN = "failedreasoncn";

	public static final String APP_LOG_COL_FAIL_REASON_EN = "failedreasonen";

	public static final String APP_LOG_COL_DESCRIPTION_CN = "descriptioncn";

	public static final String APP_LOG_COL_DESCRIPTION_EN = "descriptionen";

	public static final String APP_LOG_OBJECT_COL_ID = "id";

	public static final String APP_LOG_OBJECT_COL_OBJECT_ID = "objectid";

	public static final String APP_LOG_OBJECT_COL_OBJECT_NAME = "objectname";

	public static final String APP_LOG_OBJECT_COL_OBJECT_TYPE = "objecttype";
	
	/**
	 * Holds the same string as APP_LOG_COL_APP_LOG_INDEX; the two differ only in the table group
	 * their names place them in.
	 */
	public static final String APP_LOG_OBJECT_COL_APP_INDEX = "applogindex";
	
	public static final String TASK_COL_ID = "id";
	
	public static final String TASK_COL_STATUS = "status";
	
	public static final String TASK_COL_MODIFY_TIME = "modifytime";
	
	public static final String TASK_COL_DEAL_COUNT = "dealcount";
	
	public static final String TASK_COL_INSTANCE_NUM = "instancenum";
	
	public static final String INSTANCE_USER_COL_USERID_ID = "userid";
	
	/**
	 * The name says stack ID, but the column name it holds is instanceid.
	 */
	public static final String INSTANCE_USER_COL_STACK_ID = "instanceid";

	public static final String AME_RES_PICTURE_RESID = "resid";

	public static final String AME_RES_PICTURE_RESTYPE = "restype";

	public static final String AME_RES_PICTURE_PICPATH = "picturepath";

	/**
	 * Kept as the String "1" rather than a number, so comparisons against it need string equality.
	 */
	public static final String SYSTEM_ORG_ID = "1";

}
