/*
 * Static getters for the installing module's settings, each reading one key from AppProperties on
 * every call. String getters return the stored value as is. The exceptions are the backup script
 * path, the automatic local backup start time and the backup error config file, which fall back to
 * built-in defaults when the value is null or empty. Integer getters go through getAsInt with a
 * built-in default; getCmdSrvPort alone calls AppProperties.getAsInt directly and has no default
 * of its own.
 */
package com.misator.ame.installing.common;

import org.wcc.framework.AppProperties;

public class AppConfigUtil
{
    //Puppet配置文件路径
    private static final String PUPPET_CONFIGFILE_PATH = "puppet_configfile_path";
    //默认xcat在线检查端口
    private static final int DEFAULT_OSLIVE_PORT = 22;
    //默认xcat检查系统安装成功的端口
    private static final int DEFAULT_OSSUCCESS_PORT = 8775;
    //默认命令最大执行时间为30分钟
    private static final int DEFAULT_EXEC_CMD_TIMEOUT = 30 * 60;

    //默认单次最大执行节点数为30台
    private static final int DEFAULT_EXEC_MAX_NODE_NUM = 30;

    //默认3天清理puppet的临时文件
    private static final int DEFAULT_CLEAN_PUPPET_TIME = 3;

    //默认180天清理临时文件
    private static final int DEFAULT_CLEAN_TEMP_TIME = 180;

    //默认的备份脚本路径
    private static final String DEFAULT_BACKUP_SCRIPT_PATH = "/opt/MisaTor/services/ame/installing/sysmgt/backup/utils";

    //默认控制台一次显示的表最大记录数
    private static final int DEFAULT_BACKUP_TABLE_ROW_NUM = 1;

    //默认自动本地备份开始的时间
    private static final String DEFAULT_AUTOLOCAL_BACKUP_START_TIME = "02:00:00";

    //默认自动本地备份的间隔时间
    private static final int DEFAULT_AUTOLOCAL_BACKUP_INTERVAL = 24*60;

    //默认自动远程备份的间隔时间
    private static final int DEFAULT_AUTOREMOTE_BACKUP_INTERVAL = 30;

    //默认自动本地备份超时时间
    private static final int DEFAULT_AUTOLOCAL_BACKUP_TIMEOUT = 4*60;

    //默认自动远程备份超时时间
    private static final int DEFAULT_AUTOREMOTE_BACKUP_TIMEOUT = 29;

    //备份错误信息配置文件
    private static final String DEFAULT_BACKUP_ERROR_CONFIG="/opt/MisaTor/services/ame/installing/config/BackupAndRestoreErrorConfig.xml";
    
    /**
     * Port keys read by getXCATServerLivePort and getXCATCheckOSPort, which pass defaults of 22
     * and 8775 respectively.
     */
    private static final String XCAT_SERVERLIVE_PORT = "xcat_serverlive_port";
    private static final String XCAT_CHECKOS_PORT = "xcat_checkos_port";
    
    /**
     * Both task timeout getters, like getTimeOut, pass DEFAULT_EXEC_CMD_TIMEOUT. That is 30 * 60 =
     * 1800, which its comment gives as 30 minutes, so the unit is seconds.
     */
    private static final String XCAT_TASK_TIMEOUT = "xcat_task_timeout";
    private static final String PUPPET_TASK_TIMEOUT = "puppet_task_timeout";
    
    /**
     * Read by getCmdSrvPort without going through getAsInt. An unset or unreadable value is
     * handled only as AppProperties.getAsInt handles it, and any exception from that call reaches
     * the caller.
     */
    private static final String APP_LOCALCMDSRVPORT = "app_localCmdSrvPort";
    
    //register生成文件路径
    private static final String REGISTER_PATH = "register_path";

    //windows上传路径
    private static final String INSTALLING_UPLOAD_PATH_WINDOWS = "installing_upload_path_windows";

    //linux上传路径
    private static final String INSTALLING_UPLOAD_PATH_LINUX = "installing_upload_path_linux";


    //安装升级模块action方法的默认执行时间
    private static final String INSTALLING_ACTION_TIMEOUT = "installing_action_timeout";

    //安装升级模块action方法的默认执行节点
    private static final String INSTALLING_MAX_NODE = "installing_max_node";

    //AME机命令行执行配置文件地址
    private static final String SERVER_RB_PATH = "server_rb_path";

    //获取服务器需求系统命令执行地址
    private static final String PUPPETEXEC_RB_PATH  = "puppetexec_rb_path";

    //清理puppet临时文件的时间
    private static final String CLEAN_PUPPET_TIME = "clean_puppet_file_time";

    //清理临时文件的时间
    private static final String CLEAN_TEMP_TIME = "clean_temp_file_time";

    //Puppet配置文件路径
    private static final String PUPPET_CONFIG_PATH ="puppet_configfile_path";
	
	//License文件路径
    private static final String LICENSE_PATH ="license_path";
    
    //生成的License名称
    private static final String CONFIG_NAME ="config_name";
    
    //License脚本路径
    private static final String LICENSE_SCRIPT_PATH ="License_script_path";
    
    //devinfo.xml文件路径
    private static final String DEVINFO_PATH = "devinfo_path";
    
    //证书下载目标路径
    private static final String DEVINFO_DEST_PATH = "devinfo_dest_path";
    
    //用于判断控制台访问服务器灯的标志文件
    private static final String FLAG_FILE="flag_file";
    
    /**
     * Result page paths for hardware and software, returned as stored with no default.
     */
    private static final String HW_RESULT_HTML_PATH="hw_result_html_path";
    
    private static final String SW_RESULT_HTML_PATH = "sw_result_html_path";
    
    /**
     * The two FTP keys are separate settings; each getter returns its own string unchanged.
     */
    private static final String FTP_ON = "ftpOn";
    
    private static final String FTP_OFF = "ftpOff";
    
    private static final String HW_CONFIRM_FLAG = "hw_confirm_flag";

    //备份的相关脚本存放根路径
    private static final String BACKUP_SCRIPT_PATH="backup_script_path";

    //控制台一次查询显示的表最大记录数
    private static final String BACKUP_TABLE_ROW_NUM="backup_table_row_num";

    //自动本地备份任务执行开始时间
    private static final String AUTOLOCAL_BACKUP_START_TIME="autolocal_backup_start_time";

    //自动本地备份的间隔时间，单位是分钟
    private static final String AUTOLOCAL_BACKUP_INTERVAL="autolocal_backup_interval";

    //自动远程备份的间隔时间，单位是分钟
    private static final String AUTOREMOTE_BACKUP_INTERVAL="autoremote_backup_interval";

    //自动备份任务本地任务超时时间，单位是分钟
    private static final String AUTOLOCAL_BACKUP_TIMEOUT="auto_local_bakcup_timeout";

    //自动备份任务远程备份超时时间，单位是分钟
    private static final String AUTOREMOTE_BACKUP_TIMEOUT="auto_remote_bakcup_timeout";

    //备份错误码配置文件存放路径
    private static final String BACKUP_ERROR_CONFIG="backup_error_config";

    /**
     * 获取证书下载目标路径
     * @return
     */
    public static String getDevinfoDestPath(){
    	// Like every plain String getter here, this has no fallback: the result is exactly what
    	// AppProperties.get returns for the key.
    	return AppProperties.get(DEVINFO_DEST_PATH);
    }
    
    /**
     * 获取devinfo路径
     * @return
     */
    public static String getDevinfoPath(){
    	return AppProperties.get(DEVINFO_PATH);
    }
    
    public static String getHwResultHtmlPath(){
    	return AppProperties.get(HW_RESULT_HTML_PATH);
    }
    
    public static String getSwResultHtmlPath(){
    	return AppProperties.get(SW_RESULT_HTML_PATH);
    }
    
    public static int getCmdSrvPort() {
		return AppProperties.getAsInt(APP_LOCALCMDSRVPORT);
	}
    
    /**
	 * 功能描述: 获取Puppet 配置文件路径.
	 *
	 * @return
	 */
	public static String getPuppetConfigPath()
	{

		// Reads the same key as getPuppetConfigFilePaht, so the two getters return the same value.
		return AppProperties.get(PUPPET_CONFIGFILE_PATH);
	}
    
	/**
	 * 功能描述：获取register生成文件路径
	 * 
	 * @return
	 */
	public static String getRegisterPath() {
		return AppProperties.get(REGISTER_PATH);
	}
	
	/**
	 * 功能描述: 获取windows上传路径.
	 *
	 * @return
	 */
	public static String getUploadPathForWindows() {
		return AppProperties.get(INSTALLING_UPLOAD_PATH_WINDOWS);
	}

	/**
	 * 功能描述: 获取linux上传路径.
	 *
	 * @return
	 */
	public static String getUploadPathForLinux() {
		return AppProperties.get(INSTALLING_UPLOAD_PATH_LINUX);
	}

	/**
	 * 功能描述: 获取安装升级模块Action方法的超时时间
	 *
	 * @return
	 */
	public static int getTimeOut() {
		// Defaults to 1800, the same default as the xcat and puppet task timeouts.
		return getAsInt(INSTALLING_ACTION_TIMEOUT, DEFAULT_EXEC_CMD_TIMEOUT);
	}

	/**
	 * 功能描述: 获取Action方法的最大执行节点数
	 *
	 * @return
	 */
	public static int getMaxExecuteNode() {
		// Defaults to 30 nodes per run.
		return getAsInt(INSTALLING_MAX_NODE, DEFAULT_EXEC_MAX_NODE_NUM);
	}
	
	/**
	 * 功能描述: 获取Server.rb路径
	 */
		public static String getServerRBPath() {
			return AppProperties.get(SERVER_RB_PATH);
		}
		
	/**
	 * 功能描述: 获取puppet命令执行系统
	 *
	 * @return string CMD
	 */
	public static String getPuppetExecCommand()
		{

			return AppProperties.get(PUPPETEXEC_RB_PATH);
		}

	/**
	 * 功能描述: 获取Puppet 配置文件.
	 *
	 * @return
	 */
	public static String getPuppetConfigFilePaht()
	{
		return AppProperties.get(PUPPET_CONFIGFILE_PATH);
	}

	/**
	 * 功能描述: 清理puppet临时文件的轮询时间
	 * @return
	 */
	public static int getCleanPuppetFileTime()
	{
		// Defaults to 3. Per the constant's comment the unit is days, as for
		// getCleanTempFileTime's default of 180.
		return getAsInt(CLEAN_PUPPET_TIME, DEFAULT_CLEAN_PUPPET_TIME);
	}

	/**
	 * 功能描述: 清理临时文件时间
	 * @return
	 */
	public static int getCleanTempFileTime()
	{
		return getAsInt(CLEAN_TEMP_TIME, DEFAULT_CLEAN_TEMP_TIME);
	}
	/**
	 * 功能描述: 生成License名称.
	 *
	 * @return
	 */
	public static String getConfigName()
	{
		return AppProperties.get(CONFIG_NAME);
	}
	/**
	 * 功能描述: 上传License文件地址.
	 *
	 * @return
	 */
	public static String getLicensePath()
	{
		return AppProperties.get(LICENSE_PATH);
	}
	
	/**
	 * 获取XCATCheckOSPort.
	 * @return
	 */
	public static int getXCATCheckOSPort() {
		return getAsInt(XCAT_CHECKOS_PORT, DEFAULT_OSSUCCESS_PORT) ;
	}
	
	/**
	 * 获取ServerLivePort.
	 * @return 端口
	 */
	public static int getXCATServerLivePort() {
		return getAsInt(XCAT_SERVERLIVE_PORT, DEFAULT_OSLIVE_PORT);
	}

	/**
	 * 获取XCAT最长的执行任务时间.
	 * @return
	 */
	public static int getXCATTaskTimeout() {
		return getAsInt(XCAT_TASK_TIMEOUT, DEFAULT_EXEC_CMD_TIMEOUT) ;
	}
	
	/**
	 * 获取PUPPET最长的执行任务时间.
	 * @return
	 */
	public static int getPuppetTaskTimeout() {
		return getAsInt(PUPPET_TASK_TIMEOUT, DEFAULT_EXEC_CMD_TIMEOUT);
	}
	
	/**
	 * 获取指定值并转化为int类型
	 * @param key
	 * @param num
	 * @return
	 */
	private static int getAsInt(String key,int num) {
		// Two layers of fallback. num is passed to AppProperties.getAsInt as its default, and if
		// that call throws for any reason the exception is dropped without logging and num is
		// returned. Callers therefore never see a failure from reading an integer setting.
		try {
			return AppProperties.getAsInt(key,num);
		} catch (Exception ex) {
			//OK. do nothing
		}
		return num;
	}
	
	public static String getFlagFile(){
		return AppProperties.get(FLAG_FILE);
	}
	
	public static String getFtpOn(){
		return AppProperties.get(FTP_ON);
	}
	
	public static String getFtpOff(){
		return AppProperties.get(FTP_OFF);
	}
	
	public static String getHwConfirmFlag(){
		return AppProperties.get(HW_CONFIRM_FLAG);
	}

	/**
	 * 获取备份的脚本的路径
	 * @return
	 */
	public static String getBackUpScriptPath(){

		String scriptPathTemp = AppProperties.get(BACKUP_SCRIPT_PATH);
		// A null or empty setting falls back to DEFAULT_BACKUP_SCRIPT_PATH; any other value is
		// returned unchecked, even a path that does not exist.
		if(StringUtil.isNullOrEmpty(scriptPathTemp)) {
			return DEFAULT_BACKUP_SCRIPT_PATH;
		}
		else {
			return scriptPathTemp;
		}
	}
	
	
	/**
	 * 获取控制台表单一次显示的表最大记录数
	 * @return
	 */
	public static int getBackupTableRowNum(){
		// Defaults to 1 record per console page.
		return getAsInt(BACKUP_TABLE_ROW_NUM, DEFAULT_BACKUP_TABLE_ROW_NUM);
	}
	/**
	 * 获取自动本地备份任务开始执行的时间
	 * @return
	 */
	public static String getAutolocalBackupStartTime(){

		String startTimeTemp = AppProperties.get(AUTOLOCAL_BACKUP_START_TIME);
		// Falls back to 02:00:00. The text is not parsed here, so a malformed time is passed on as
		// is.
		if(StringUtil.isNullOrEmpty(startTimeTemp)) {
			return DEFAULT_AUTOLOCAL_BACKUP_START_TIME;
		}
		else {
			return startTimeTemp;
		}
	}

	/**
	 * 获取自动本地备份的间隔时间
	 * @return
	 */
	public static int getAutolocalBackupInterval(){
		// Interval in minutes; the default of 24*60 = 1440 minutes is one day.
		return getAsInt(AUTOLOCAL_BACKUP_INTERVAL, DEFAULT_AUTOLOCAL_BACKUP_INTERVAL);
	}

	/**
	 * 获取自动远程备份的间隔时间
	 * @return
	 */
	public static int getAutoremoteBackupInterval(){
		// Defaults to 30 minutes.
		return getAsInt(AUTOREMOTE_BACKUP_INTERVAL, DEFAULT_AUTOREMOTE_BACKUP_INTERVAL);
	}

	/**
	 * 获取自动本地备份任务的超时时间
	 * @return
	 */
	public static int getAutolocalBackupTimeout(){
		// Defaults to 4*60 = 240 minutes, which is four hours.
		return getAsInt(AUTOLOCAL_BACKUP_TIMEOUT, DEFAULT_AUTOLOCAL_BACKUP_TIMEOUT);
	}

	/**
	 * 获取自动远程备份任务的超时时间
	 * @return
	 */
	public static int getAutoremoteBackupTimeout(){
		// Defaults to 29 minutes, one less than the 30 minute default remote backup interval.
		return getAsInt(AUTOREMOTE_BACKUP_TIMEOUT, DEFAULT_AUTOREMOTE_BACKUP_TIMEOUT);
	}

	/**
	 * 获取备份错误码信息配置文件
	 * @return
	 */
	public static String getBackupErrorConfig(){

		String errorConfigTemp = AppProperties.get(BACKUP_ERROR_CONFIG);
		// Falls back to the XML error config path under the installing config directory when the
		// setting is null or empty.
		if(StringUtil.isNullOrEmpty(errorConfigTemp)) {
			return DEFAULT_BACKUP_ERROR_CONFIG;
		}
		else {
			return errorConfigTemp;
		}
	}

	/**
	 * 功能描述: 获取License脚本路径
	 * 
	 * @return
	 */
	public static String getLicenseScriptPath()
	{
		// Returns the License script path setting with no default.
		return AppProperties.get(LICENSE_SCRIPT_PATH);
	}
}
