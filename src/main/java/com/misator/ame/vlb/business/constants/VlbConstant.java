package com.misator.ame.vlb.business.constants;

/**
 * VLB接口参数常量。
 */
public class VlbConstant {
    
    /**
     * 绑定负载均衡监听器并发线程数配置属性名。
     */
    public static final String MAX_THREADS_BIND_PROPERTY = "maxnum_bindvlb_simultaneous_threads";
    
    /**
     * 解绑定负载均衡监听器并发线程数配置属性名。
     */
    public static final String MAX_THREADS_UNBIND_PROPERTY = "maxnum_unbindvlb_simultaneous_threads";
    
    /**
     * 绑定VLB监听器等待超时配置属性名称。
     */
    public static final String WAIT_VLB_TIMEOUT_PROPERTY = "wait_vlb_timeout";
    
    /**
     * 等待VLB实例状态轮询时间间隔配置属性名称。
     */
    public static final String WAIT_VLB_INTERVAL_PROPERTY = "wait_vlb_interval";
    
    /**
     * 绑定负载均衡监听器并发线程数缺省值。
     */
    public static final int MAX_THREADS_BIND_DEFAULT = 10;
    
    /**
     * 解绑定负载均衡监听器并发线程数缺省值。
     */
    public static final int MAX_THREADS_UNBIND_DEFAULT = 10;
    
    /**
     * 等待VLB时间缺省值（按10分钟设置）
     */
    public static final int WAIT_ALL_TIME = 600000;
    
    /**
     * 每次等待VLB时间为30秒
     */
    public static final int WAIT_PER_TIME = 30000;
    
    /**
     * 等待次数缺省值（每次等待30秒）
     */
    public static final int WAIT_TIMES_DEFAULT = 21;

    /**
     * 负载均衡器监听器状态：READY 可用状态（VLB侧术语）
     */
    public static final String LISTENER_READY_STATUS = "READY";
    
    /**
     * 负载均衡器监听器状态：DISABLE 不可用状态（VLB侧术语）
     */
    public static final String LISTENER_DISABLE_STATUS = "DISABLE";
    
    /**
     * 负载均衡器监听器状态：FAULT 故障状态（VLB侧术语）
     */
    public static final String LISTENER_FAULT_STATUS = "FAULT";

    /**
     * 负载均衡监听器状态：SUCCESS 正常状态（VLB侧术语）
     */
    public static final String LISTENER_SUCCESS_STATUS = "SUCCESS";

    /**
     * 负载均衡监听器状态：MODIFY_FAILED 修改失败状态（VLB侧术语）
     */
    public static final String LISTENER_MODIFY_FAILED_STATUS = "MODIFY_FAILED";

    /**
     * 负载均衡监听器状态：PAUSE_FAILED 暂停失败状态（VLB侧术语）
     */
    public static final String LISTENER_PAUSE_FAILED_STATUS = "PAUSE_FAILED";

    /**
     * 负载均衡监听器状态：RESUME_FAILED 恢复失败状态（VLB侧术语）
     */
    public static final String LISTENER_RESUME_FAILED_STATUS = "RESUME_FAILED";



    /**
     * 负载均衡器的类型：low 普通
     */
    public static final String LB_TYPE_LOW = "low";

    /**
     * 负载均衡器实例可绑定的最大实例数（普通型）
     */
    public static final int MAX_AVALIABLE_BIND_LOW = 20;

    /**
     * 负载均衡器实例可绑定的最大实例数（增强型）
     */
    public static final int MAX_AVALIABLE_BIND_HIGH = 100;

    /**
     * 查询VLB监听器能够查询的最大数量限制。
     */
    public static final int MAX_QUERY_LISTENER_LIMIT = 1000;
    
    /**
     * 请求参数键名：Operation。
     */
    public static final String BIND_VLB_OPERATION = "Operation";
    
    /**
     * 请求参数键值：Associate(绑定）。
     */
    public static final String BIND_VLB_OP_ASSOCIATE = "Associate";

    /**
     * 资源ID对应的VLB：VlbResourceID
     */
    public static final String REF_VLB_PHYID = "VlbResourceID";
    
    /**
     * 返回参数键名：ListenerInfo。
     */
    public static final String RES_LISTENERINFO = "ListenerInfo";
    
    /**
     * 返回参数键名：LbId。
     */
    public static final String RES_LBID = "LbId";
    
    /**
     * 返回参数键名：ListenerId。
     */
    public static final String RES_LISTENERID = "ListenerId";
    
    /**
     * 无效的负载权重值。
     */
    public static final int INVALID_WEIGHT = -1;

    /**
     * 负载均衡器操作对应的异步任务的子任务id的key
     */
    public static final String TASK_VLB_OPT_SUBTASK_KEY = "OperateVlbSubTaskId";


    /**
     * 负载均衡器绑定的云主机信息的key
     */
    public static final String TASK_VLB_BINDVM_KEY = "BindVms";

    /**
     * IP对应云主机不存在
     */
    public static final String ERROR_VMIP_NOT_EXIST = "1000500";


    /**
     * 负载均衡实例、监听器的状态：READY
     */
    public static final String LB_STATUS_READY = "READY";

    /**
     * 负载均衡器监听器状态： DISABLED
     */
    public static final String LB_STATUS_DISABLED = "DISABLED";

    /**
     * 负载均衡监听器状态：CREATE_FAILED 创建失败状态（Galax侧术语）
     */
    public static final String LISTENER_STATUS_CREATE_FAILED = "CREATE_FAILED";

    /**
     * 负载均衡实例/负载均衡监听器状态：PROCESSING 处理中状态（Galax侧术语）
     */
    public static final String LISTENER_STATUS_PROCESSING = "PROCESSING";

    /**
     * 负载均衡监听器状态：DELETE_FAILED 删除失败状态（Galax侧术语）
     */
    public static final String LISTENER_STATUS_DELETE_FAILED = "DELETE_FAILED";


    /**
     * 负载均衡监听器状态：ERROR
     */
    public static final String LISTENER_STATUS_ERROR = "ERROR";
}
