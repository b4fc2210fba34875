/*
 * Lists the result and error codes that the VM adapter passes around, plus three IRM codes kept as
 * strings. The small values 0, -1 and 1 stand for general success, failure and timeout. The
 * seven-digit codes name specific failures and are handed to StackException, as
 * BatchInstallSoftwareAsync does with INTERNAL_SERVICE_ERROR and BATCH_INSTALL_PARA_INVALID. Every
 * member is a compile-time constant, so callers hold copies of the values and must be recompiled
 * after a change.
 */
package com.misator.ame.vmadapter.business.constants;

public final class ErrorCode {
    
    /**
     * Zero is success, FAIL is negative and TIME_OUT is positive, so a plain test for non-zero
     * treats both FAIL and TIME_OUT as the same outcome.
     */
    public static final int SUCCESS = 0;
    
    public static final int FAIL = -1;
    
    public static final int TIME_OUT = 1;
    
    /**
     * 缺少必传参数
     */
    public static final int MISSING_REQUIRED_PARAMETER = 5100001;
    
    /**
     * 内部服务错误
     */
    public static final int INTERNAL_SERVICE_ERROR = 5100003;
    
    /**
     * The int codes are not in numeric order. Every int code in this class is currently distinct,
     * so search the whole class for the value before adding a new one.
     */
    public static final int SUBMIT_TASK_FAILED = 5100008;
    
    public static final int SUBMIT_RUN_TASK_FAILED = 5100009;
    
    public static final int DELETE_VM_FAILED = 5100010;
    
    public static final int IRM_SYSTEM_BUSY = 5601006;
    
    /**
     * VM模板ID错误
     */
    public static final int VMTEMPLATE_ID_NOT_EXSIT = 5102737;
    
    /**
     * 栈中软件安装失败
     */
    public static final int STACK_INSTALL_SOFTWARE_FAILED = 5102750;
    
    /**
     * 栈中软件安装超时
     */
    public static final int STACK_INSTALL_SOFTWARE_TIMEOUT = 5102751;
    
    /**
     * Unlike most codes here, INSTALL_SOFTWARE_FAILED has no description; only its name and its
     * place next to the stack install codes tell what it is for.
     */
    public static final int INSTALL_SOFTWARE_FAILED = 5102752;
    
    /**
     * 关闭VM超时
     */
    public static final int STOP_VM_TIMEOUT = 5102753;
    
    /**
     * 启动VM超时
     */
    public static final int START_VM_TIMEOUT = 5102754;
    
    public static final int HIBERNATE_VM_TIMEOUT = 5102755;
    
    /**
     * 休眠VM内部RM实例失败
     */
    public static final int HIBERNATE_VMINSTANCE_FAILED = 5102756;
    
    public static final int PVM_NOT_EXIST_IN_VPC = 5102757;
    
    public static final int VPC_NOT_EXIST = 5102758;
    
    public static final int PVM_NOT_RUNNING = 5102759;
    
    /**
     * 底层Guest虚拟机不存在
     */
    public static final int GUEST_VM_NOT_EXIST = 5102760;
    
    public static final int PVM_NETWORK_ERROR = 5102761;
    
    /**
     * This is the timeout and failure pair for the IP bind listener, alongside the
     * IP_BIND_LISTENER_* timing values in Const.
     */
    public static final int IP_BIND_LISTENER_TIMEOUT = 5102762;
    
    public static final int IP_BIND_LISTENER_FAILED = 5102763;
    
    /**
     * 执行底层VM启动命令超时
     */
    public static final int START_VM_COMMAND_TIMEOUT = 5102740;
    
    /**
     * 执行底层VM启动命令失败
     */
    public static final int START_VM_COMMAND_FAILED = 5102741;
    
    /**
     * 执行底层VM关闭命令超时
     */
    public static final int STOP_VM_COMMAND_TIMEOUT = 5102742;
    
    /**
     * 执行底层VM关闭命令失败
     */
    public static final int STOP_VM_COMMAND_FAILED = 5102743;
    
    public static final int CONNET_VM_TIMEOUT = 5102748;
    
    /**
     * 创建资源超时
     */
    public static final int RESOUCE_CREATE_TIMEOUT = 5102727;
    
    public static final int POST_COMMAND_FAILED = 5102747;
    
    /**
     * 获取IRM VM实例错误
     */
    public static final int QUERY_VMINSTANCE_INFO_FAILED = 5102721;
    
    /**
     * 创建IRM Vm实例错误
     */
    public static final int CREATE_VMINSTANCE_FAILED = 5102719;
    
    /**
     * 启动IRM Vm实例错误
     */
    public static final int START_VMINSTANCE_FAILED = 5102722;
    
    /**
     * 停止IRM Vm实例错误
     */
    public static final int STOP_VMINSTANCE_FAILED = 5102723;
    
    /**
     * 删除IRM Vm实例错误
     */
    public static final int REMOVE_VMINSTANCE_FAILED = 5102724;
    
    /**
     * VRM连接的VRM断链
     */
    public static final int DISCONNETCT_FROM_VRM = 5740016;
    
    /**
     * 创建VRM时断链
     */
    public static final int CREATE_VMINSTANCE_VRM_DISCONNECT = 5102749;
    
    /**
     * 获取VM IP地址错误
     */
    public static final int GET_VM_IP_ERROR = 5102717;
    
    /**
     * 获取VM IP地址超时
     */
    public static final int GET_VM_IP_TIMEOUT = 5102720;
    
    /**
     * VMINSTANCE_NOT_FOUND and VM_NOT_EXIST have different values, so a check for one will not
     * match the other.
     */
    public static final int VMINSTANCE_NOT_FOUND = 5103001;
    
    /**
     * These three IRM codes are strings, not ints. They must be compared with equals and cannot be
     * compared directly with the int codes above.
     */
    public static final String IRM_COMMON_INVALID_INPUT_PARAMETER = "1000010";
    
    public static final String IRM_COMMON_VRM_OBJECT_NOT_EXIST = "1001008";
    
    public static final String IRM_VM_OBJECT_NOT_EXIST = "1002005";
    
    /**
     * 批量安装的参数错误
     */
    public static final int BATCH_INSTALL_PARA_INVALID = 5400003;
    
    /**
     * 执行软件安装命令失败
     */
    public static final int EXECUTE_COMMAND_FAILED = 5102746;
    
    /**
     * 软件已安装
     */
    public static final int SOFTWARE_INSTALLED = 5120007;
    
    /**
     * VM实例不存在
     */
    public static final int VM_NOT_EXIST = 5602005;
}
