/*
 * Holds the shared constants of the VM adapter. They cover thread and task limits, polling
 * intervals and timeouts in milliseconds, configuration key names, template command labels,
 * operation names, network types, task-center event and entity types, callback parameter keys and
 * software field names. Every member is a public static final int, long or String set to a
 * literal, so each is a compile-time constant. The compiler copies those values into the classes
 * that use them, so a changed value only takes effect once those classes are recompiled.
 */
package com.misator.ame.vmadapter.business.constants;

public final class Const {
    
    /**
     * This holds a configuration key name, not a thread count; the plain count 30 is in
     * MAX_DEFAULT_THREAD.
     */
    public static final String MAX_CREATE_THREAD = "maxnum_startstack_simultaneous_threads";
    
    public static final int MAX_DEFAULT_THREAD = 30;
    
    public static final int MAX_SUBMIT_TASK = 10;
    
    public static final int MAX_INSTALL_TASK = 10;
    
    public static final String DEFAULT_NIC_NAME = "DefaultNic";
    
    /**
     * The delimiter is three characters together, semicolon, colon and semicolon, not a single
     * semicolon.
     */
    public static final String PARA_JOIN_FLAG = ";:;";
    
    // 创建VM时，VM的数量
    public static final int APPLY_VM_INSTANCE_NUM = 1;
    
    // 创建VM时，查询VM详情的数量
    public static final int QUERY_ONE_VM_INSTANCE = 1;
    
    // 查询VM获取IP的最大超时时间 8分钟
    public static final int QUERY_IP_MAX_MSEC = 8 * 60 * 1000;
    
    // Ping VMipaddress的最大超时时间 30分钟
    public static final int PING_IP_MAX_MSEC = 30 * 60 * 1000;
    
    // 查询VM获取IP的间隔时间
    public static final int QUERY_IP_INTERVAL_MSEC = 20000;
    
    // Puppet绑定服务的最大超时时间
    public static final int IP_BIND_LISTENER_MAX_MSEC = 20 * 60 * 1000;
    
    // 查询Puppet绑定服务的间隔时间
    public static final int IP_BIND_LISTENER_INTERVAL_MSEC = 30000;
    
    // 重试连接puppet的端口号
    public static final int PUPPET_PORT = 12345;
    
    // 等待Puppet配置的IP生效的时间
    public static final int WAIT_FOR_IP_TIMEOUT = 30 * 60 * 1000;
    
    /**
     * This is a shell command that only prints ok. The Windows form wraps the same echo in cmd /C
     * because echo is a built-in of cmd.exe rather than a program of its own.
     */
    public static final String LINUX_TEST_CMD = "echo ok";
    
    public static final String WIN_TEST_CMD = "cmd /C echo ok";
    
    // NE轮询间隔 ms
    public static final int CREATE_QUERY_INTERVAL_MSEC = 20000;
    
    // NE轮询最大时长，30min
    public static final int CREATE_QUERY_MAX_MSEC = 30 * 60 * 1000;
    
    // 轮询Vm的状态的间隔 ms
    public static final int QUERY_VMSTATUS_INTERVAL_MSEC = 10000;
    
    // 间隔时间 ms
    public static final int START_VM_INTERVAL_MSEC = 60 * 1000;
    
    // 查询VM操作的最大超时时间 5分钟
    public static final int QUERY_OPERVM_MAX_MSEC = 5 * 60 * 1000;
    
    // 查询VM操作的最大超时时间 30分钟
    public static final int HIBER_QUERY_VM_MAX_MSEC = 30 * 60 * 1000;
    
    /**
     * This and the next four QUERY_* constants are configuration key names whose values are not
     * kept here, unlike the fixed millisecond timeouts above.
     */
    public static final String QUERY_APPLYVM_TASK_MAX_TIMEOUT = "max_applyvm_task_timeout";
    
    public static final String QUERY_APPLYVM_STAUS_MAX_TIMEOUT = "max_query_applyvm_timeout";
    
    public static final String QUERY_STARTVM_STAUS_MAX_TIMEOUT = "max_query_startvm_timeout";
    
    public static final String QUERY_STOPVM_STAUS_MAX_TIMEOUT = "max_query_stopvm_timeout";
    
    public static final String QUERY_HIBERVM_STAUS_MAX_TIMEOUT = "max_query_hibervm_timeout";
    
    /**
     * This is a key name string, unlike START_VM_INTERVAL_MSEC, which is the fixed value 60000 ms.
     */
    public static final String START_VM_INTERVAL = "start_vm_internal";
    
    /**
     * 10000 ms, that is 10 seconds.
     */
    public static final int QUERY_TASKCENTER_INTERVAL_TIME = 10000;
    
    public static final String STRING_TYPE = "String";
    
    // 释放资源池资源时逻辑模板的各命令类型
    public static final String VM_TEMPLATE_RLS_CMDS = "VMReleaseCommands";
    
    // 创建资源池资源时逻辑模板的各命令类型
    public static final String VM_TEMPLATE_START_CMDS = "VMStartCommands";
    
    // 创建资源池资源时逻辑模板的各命令类型
    public static final String VM_TEMPLATE_STOP_CMDS = "VMStopCommands";
    
    // 命令Key
    public static final String CMD_KEY_LABEL = "cmd";
    
    /**
     * Operation names for the VM lifecycle calls: apply, query task, start, stop and remove.
     */
    public static final String APPLY_VM_OP = "applyVm";
    
    public static final String QUERY_TASK_OP = "queryTask";
    
    public static final String START_VM_OP = "startVm";
    
    public static final String STOP_VM_OP = "stopVm";
    
    public static final String REMOVE_VM_OP = "removeVm";
    
    // 网络类型
    public static final String NETWORKTYPE_ROUTED = "Routed";
    
    /**
     * Together with NETWORKTYPE_ROUTED, three network type labels are defined: Routed, Internal
     * and Directed.
     */
    public static final String NETWORKTYPE_INTERNAL = "Internal";
    
    public static final String NETWORKTYPE_DIRECTED = "Directed";
    
    /**
     * This is a count of attempts, 10, not a time value.
     */
    public static final int DB_RETRY_TIMES = 10;
    
    /**
     * BatchInstallSoftwareAsync passes this entity type when it registers the parent task and each
     * subtask.
     */
    public static final String ENTITY_ID_TYPE_AME_VM = "AME.VM";
    
    /**
     * Event types come in pairs. BatchInstallSoftwareAsync registers the single-VM form for each
     * subtask and the BATCH form for the parent task, choosing between software and script by the
     * request's type flag.
     */
    public static final String EVENT_TYPE_VM_SOFTWARE_INSTALL = "AME.VM.SOFTWAREINSTALL";
    
    public static final String EVENT_TYPE_VM_SOFTWARE_BATCHINSTALL = "AME.VM.BATCH.SOFTWAREINSTALL";
    
    public static final String EVENT_TYPE_VM_SCRIPT_INSTALL = "AME.VM.SCRIPTINSTALL";
    
    public static final String EVENT_TYPE_VM_SCRIPT_BATCHINSTALL = "AME.VM.BATCH.SCRIPTINSTALL";
    
    /**
     * These are the keys of the appData map attached to each install subtask in
     * BatchInstallSoftwareAsync.registSubtask; the value under registtime is a UTC time held as a
     * long.
     */
    public static final String PARA_CALL_BACK_VMIRD = "vmrid";
    
    public static final String PARA_CALL_BACK_SOFTWAREID = "softwareid";
    
    public static final String PARA_CALL_BACK_REGISTTIME = "registtime";
    
    /**
     * 用于初始化taskid
     */
    public static final long INVALID_TASK_ID = -1;
    
    /**
     * Field names of a software description, from SubFilePath down to StopCommands; SLASH sits
     * among them as a plain path separator.
     */
    public static final String SUBFILE_PATH = "SubFilePath";
    
    public static final String SLASH = "/";
    
    public static final String VERSION = "Version";
    
    public static final String DESTINATION_PATH = "DestinationPath";
    
    public static final String PROVIDER = "Provider";
    
    public static final String OSTYPE = "OSType";
    
    public static final String INSTALL_COMMANDS = "InstallCommands";
    
    public static final String UNINSTALL_COMMANDS = "UninstallCommands";
    
    public static final String START_COMMANDS = "StartCommands";
    
    public static final String STOP_COMMANDS = "StopCommands";
    
    /**
     * Operating-system labels, with exactly the capitalisation given.
     */
    public static final String SOFTWARE_WINDOWS = "Windows";
    
    public static final String SOFTWARE_LINUX = "Linux";
    
    /**
     * SCRIPTTYPE holds the text Software. BatchInstallSoftwareAsync picks the software event types
     * when the type flag equals it, and picks the script event types only when the flag equals the
     * literal Script.
     */
    public static final String SCRIPTTYPE = "Software";
}
