/*
 * Constants shared by the installing module: an error-code properties file path, data source and
 * upload directory keys, and table names. It also holds a retry count for generating software
 * install IDs, length limits for paths and commands, and the number of seconds in a minute. The
 * private constructor keeps the class from being instantiated.
 */
package com.misator.ame.installing.common;

/**
 * 安装升级模块中定义的常量
 */
public final class Const {
	private Const() {

	}

	public static final String ERRORCODE_MAP_FILE = "config/pvm_errorcode_map.properties";
	public static final String SYSDATASOURCE_DEFAULT = "SYSDATASOURCE_DEFAULT";
	public static final String TMP_DIR = "file.upload.tmp.dir";

	// 数据库表名
	public static final String ERROR_MESSAGE_TABLE = "tbl_installing_errmsg";
	public static final String TBL_REGISTER_INFO = "tbl_register_info";
	public static final String TBL_INSTALL_INFO = "tbl_install_info";
	
	//软件安装唯一ID生成重试次数，出现冲突后软件安装ID重新生成的次数
	public static final int SOFTWAREID_GENERATE_RETRY_TIME = 3;
	
	//FileUtil中path的最大长度
	public static final int PATH_MAX_LENGTH = 1024;
	//FileUtil中destPath的最大长度
	public static final int DESTPATH_MAX_LENGTH = 4096;
	
	//FileUtil中cmd的最大长度
	public static final int CMD_LENGTH = 4096;
	//FileUtil中cmd onlyif的最大长度
	public static final int CMD_ONLYIF_LENGTH = 4096;
	//FileUtil中cmd path的最大长度
	public static final int CMD_PATH_LENGTH = 4096;
	
	/**
	 * 一个minute中包含的秒数
	 */
	public static final int ONE_MINUTE_UNIT_SECOND = 60;
}
