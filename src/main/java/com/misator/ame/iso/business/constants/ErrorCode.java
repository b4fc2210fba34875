/*
 * Holds the numeric and string result codes returned by the ISO and template services, with no
 * behaviour of its own. Success is 0 (or "0" as text) and the internal function error is -1. The
 * other codes fall into bands: 51000xx for common parameter, paging and database errors, 5101xxx
 * for template and template-package errors, 51026xx–51027xx for stack errors, and 5103xxx for
 * resource errors. Inside a band the declaration order does not follow the numbers; for example,
 * 5101024 comes before 5101006. Check the whole file for the number before adding a code.
 */
package com.misator.ame.iso.business.constants;

/**
 * The class is final and its only constructor is private, so it can be neither instantiated nor
 * subclassed, and the constants are reached statically.
 */
public final class ErrorCode {
    /**
     * 接口成功码
     */
    public static final int SUCCESS = 0;
    /**
     * This is the text form of the result, and "0" matches the value of SUCCESS; compare it with
     * equals, not with the int.
     */
    public static final String OK = "0";
    /**
     * This is the string failure marker, separate from the numbered error codes below.
     */
    public static final String ERROR = "1";

    /*--------------------基础函数与公共错误--------------------*/
    /*
     * -1 函数内部异常,比如调函数入参出现NULL指针异常等等
     */
    public static final int FUNC_INNERAL_ERROR = -1;

    /**
     * 缺少必须参数
     */
    public static final int MISSING_REQUIRED_PARAMETER = 5100001;

    /**
     * 入参不合法
     */
    public static final int INVALID_PARAMETER_VALUE = 5100002;

    /*--------------------Template公共错误码--------------------*/
    /**
     *模板内部服务错误
     */
    public static final int INTERNAL_SERVICE_ERROR = 5100003;

    /**
     * 请求内容为空
     */
    public static final int EMPTY_REQUEST = 5100004;

    /**
     * 页号参数不合法
     */
    public static final int INVALID_PAGE_NUMBER = 5100005;

    /**
     * 页长参数不合法
     */
    public static final int INVALID_PAGE_SIZE = 5100006;

    /**
     * DB相关错误
     */
    public static final int DB_ERROR = 5100007;

    /*--------------------Template业务错误码--------------------*/
    /**
     * 未找到指定模板
     */
    public static final int TEMPLATE_NOT_FOUND = 5101001;

    /**
     * 模板已经发布
     */
    public static final int TEMPLATE_PUBLISHED_CANNOT_UPDATE = 5101004;

    /**
     * 模板已经发布
     */
    public static final int TEMPLATE_PUBLISHED_CANNOT_DELETE = 5101005;
    
    /**
     * 未发布的模板不能复制
     */
    public static final int TEMPLATE_NOT_PUBLISHED_CANNOT_COPY = 5101024;
    /**
     * 模板名字或者别名重复
     */
    public static final int TEMPLATE_NAME_DUPLICATE = 5101006;
    
    /**
     * The name is used as it is spelled; it sits in the 5101xxx template business band, next to
     * 5101009.
     */
    public static final int VELIDATE_TEMPLATE_INVALIDTEMPLATEID = 5101008; //模板id非法
    
    /**
     * This shares the 510100x–510101x validation group with the constants around it; it is
     * distinct from TEMPLATE_NOT_FOUND (5101001).
     */
    public static final int VELIDATE_TEMPLATE_NOTEXIST_TEMPLATE = 5101009; //模板不存在

    /**
     * It has no description of its own; the value 5101010 lies between 5101009 and
     * TEMPLATE_BODY_JSON_INVALID (5101014).
     */
    public static final int VELIDATE_TEMPLATE_CHECKFAILED = 5101010;

    /**
     * 模板信息中，作为template body的json，非法
     */
    public static final int TEMPLATE_BODY_JSON_INVALID = 5101014;

    /**
     * 返回模板信息时失败
     */
    public static final int PICKUP_TEMPLATE_INFO_ERROR = 5101015;

    /**
     * 删除模板时请求的参数非法
     */
    public static final int TEMPLATE_DELETE_PARA_ERROR = 5101018;

    /**
     * 删除时根据号码池返回的错误
     */
    public static final int TEMPLATE_DELETE_RES_ERROR = 5101019;
    /**
     * 模板个数超过最大值错误
     */
    public static final int TEMPLATE_NUMBER_EXCEED_MAX = 5101023;
    
    /**
     * 查询快照时，用标准测试模板那边没有快照
     */
    public static final int TEMPLATE_RESOURCE_NOT_FOUND = 5101027;

    /**
     * template package导出的模板格式不正确
     */
    public static final int TEMPLATE_FORMAT_ERROR = 5101028;
    
    /**
     * 停用的模板不能导出
     */
    public static final int TEMPLATE_NOT_PUBLISHED_NOT_EXPORT = 5101030;

    /**
     * 模板导出目录出错
     */
    public static final int TEMPLATE_PACKAGE_PATH_ERROR = 5101101;

    /**
     * 2个软件组里分配了相同的网段
     */
    public static final int DOUBLE_ALLOT_GATEWAY = 5101102;

    /**
     * 模板包不存在
     */
    public static final int TEMPLATE_PACKAGE_NOT_EXISTS = 5101110;

    /**
     * getSoftwareID接口导入模板时参数出错
     */
    public static final int TEMPLATE_PACKAGE_IMPORT_MATCH_REQUEST_ERROR = 5101116;

    /**
     * 导入模板包时通过名字查询模板信息错误码
     */

    public static final int TEMPLATE_PACKAGE_IMPORT_GETTEMPLATE_FAILED = 5101117;
    /**
     * 导入模板包时通过名字以及版本查询软件信息错误码
     */
    public static final int TEMPLATE_PACKAGE_IMPORT_GETSOFTWAREID_FAILED = 5101118;

    /**
     * 解压模板包时出错错误码
     */
    public static final int TEMPLATE_PACKAGE_IMPORT_EXTRACT_FAILED = 5101119;

    /**
     * 导入模板包时获取子文件出错码
     */
    public static final int TEMPLATE_PACKAGE_IMPORT_GETSUBFILE_FAILED = 5101120;

    /**
     * 导入模板包时注册子文件记录出错码
     */
    public static final int TEMPLATE_PACKAGE_IMPORT_REGISTERSUBFILE_FAILED = 5101121;

    /**
     * 导入模板包时超过迁移时间最大值
     */
    public static final int TEMPLATE_PACKAGE_IMPORT_EXCEED_TASK_FAILED = 5101122;
    /**
     * 模板导出再次导出时超过最大值
     */
    public static final int EXPORT_EXCEED_SYSTEM_DEFINE = 5101031;
    /**
     * 导入模板包时转换失败
     */
    public static final int TEMPLATE_PACKGE_IMPORT_CONVERT_FAILED = 5101123;

    /**
     * 模板包中的虚机模板id不存在
     */
    public static final int IMPORT_PACKAGE_VMTEMPLATE_NOT_FOUND = 5101125;
    
    
    /***** HOT STACK 错误码****/
    /**
     * vlan id不存在
     */
    public static final int STACK_VLAN_ID_NOT_EXSIT = 5102600;

    /**
     * 子网id不存在
     */
    public static final int STACK_SUB_NET_ID_NOT_EXSIT = 5102601;

    /**
     * 当REST接口收到的vlan id在VCM中找不到（其实是不可用）
     */
    public static final int STACK_VLAN_ID_NOT_AVAILABLE = 5102604;

    /**
     * 当REST接口收到的subvlan id在VCM中找不到（其实是不可用）
     */
    public static final int STACK_SUBNET_ID_NOT_AVAILABLE = 5102605;

    /**
     * 分配portgroup的优先级和txcontrol值不合理
     */
    public static final int STACK_PORT_GROUP_PRIORITY_TXLIMIT_INVALID = 5102606;

    /**
     *  创建X86_VMInstance时，根据vol_size取得的vol_name总长度超出范围
     */
    public static final int STACK_VOLS_NUM_EXCEED = 5102705;

    /**
     * 分配的网口个数不够
     */
    public static final int STACK_NICS_NUMS_ERROR = 5102706;

    /**
     * POD_NO/evs_id/MCC_vol_id/port_group_id/TX_Control中的参数(String)无法转换成Integer
     */
    public static final int STACK_VALUE_IS_NOT_INTERGER = 5102707;

    /**
     * 网口名字在一个VM内重复
     */
    public static final int STACK_NICS_NAME_DUPLICATE = 5102708;

    /**
     * VOLS 的json格式不正确
     */
    public static final int STACK_VOLS_JSON_INVALID = 5102710;

    /**
     * NICS 的json格式不正确
     */
    public static final int STACK_NICS_JSON_INVALID = 5102711;

    /**
     * sub_resource_name 超过范围
     */
    public static final int STACK_SUB_RESOURCE_NAME_INVALID = 5102713;

    /**
     * 当前VM分配的盘数目超过最大值
     */
    public static final int STACK_CMDS_NUM_EXCEED = 5102714;

    /**
     * stack name超出参数范围
     */
    public static final int STACK_RESOURCE_NAME_INVALID = 5102715;

    /**
     * stack description超出参数范围
     */
    public static final int STACK_RESOURCE_DESC_INVALID = 5102716;

    /**
     * 当前模版中没有VM节点，或是VM节点没有nic prop属性
     */

    public static final int STACK_NO_NICS_ERROR = 5102718;

    /**
     * 虚机模板ID不存在
     */
    public static final int STACK_VMTEMPLATE_ID_NOT_EXSIT = 5102737;

    /**
     * It follows STACK_VMTEMPLATE_ID_NOT_EXSIT (5102737), and the 51027xx band continues below
     * with lower numbers such as 5102729.
     */
    public static final int STACK_VMTEMPLATE_ID_NOT_REGISTERED = 5102739;
    
    /**
     * resource属性表中不存在
     */
    public static final int RESOUCE_NOT_REGISTER = 5102729;
    
    /**
     * resource属性表中不存在属性
     */
    public static final int RESOUCE_ATTRIBUTE_NOT_EXIST = 5102731;
    
    /**
     * 软件json非法
     */
    public static final int STACK_SOFTWARE_JSON_INVALID = 5102732;

    /**
     * 云硬盘名字在一个VM内重复
     */
    public static final int STACK_VOLS_NAME_DUPLICATE = 5102734;

    /**
     * This takes 5102735, which sits between STACK_VOLS_NAME_DUPLICATE (5102734) and
     * STACK_VMTEMPLATE_ID_NOT_EXSIT (5102737).
     */
    public static final int STACK_NIC_WITHOUT_PORTGROUP = 5102735;

    /***** IRM连接错误码****/
    public static final String IRM_CANNOT_CONNECT_VRM = "1040015";
    /**
     * IRM codes are kept as seven-digit strings, unlike the int codes in this class. By the offset
     * rule documented below, "1040016" parsed and offset by 4600000 would give 5640016.
     */
    public static final String IRM_CANNOT_CONNECT_UHM = "1040016";

    /**HOT STACK 调用IRM接口返回的IRM错误码所加的offset值*/
    public static final int STACK_IRMERROR_OFFSET = 4600000;

    /**
     * IRM侧产生的超时异常
     * */
    public static final int STACK_IRM_SYSTEM_BUSY = 5601006;

    /**
     * This opens the 5103xxx resource band; 5103001 through 5103005 are consecutive.
     */
    public static final int RESOURCE_NOT_FOUND = 5103001;

    public static final int RESOURCE_ALREADY_EXISTS = 5103002;

    /**
     * This is separate from RESOURCE_NOT_FOUND (5103001): it covers a missing resource type, not a
     * missing resource instance.
     */
    public static final int RESOURCE_TYPE_NOT_FOUND = 5103003;

    /**
     * RESOURCE_IN_USE is 5103004; the band then skips from 5103005 to
     * REGISTERED_VMTEMPLATE_REACH_LIMIT at 5103010.
     */
    public static final int RESOURCE_IN_USE = 5103004;

    /**
     * 资源属性缺失
     */
    public static final int MISSING_RESOURCE_ATTRIBUTE = 5103005;
    
    /**
     * 注册的虚机模板达到上限
     */
    public static final int REGISTERED_VMTEMPLATE_REACH_LIMIT = 5103010;

    /**
     * 私有构造，防止new出来
     */
    private ErrorCode() {
        // The call runs only Object's constructor; it is there to give the private constructor a
        // body.
        super();
    }
}
