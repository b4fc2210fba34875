/*
 * Holds, as static final fields, the text keys, type values, regular expressions, index positions
 * and setting names for an orchestration template and its topology view, so other code can name
 * them instead of repeating literals. The class has no state and no methods. Each field is a
 * compile-time constant, so javac copies its value into every class that reads it, and changing a
 * value means rebuilding those classes too. Several fields hold the same text, such as
 * "Description", "Type", "Name" or "OSType", yet remain separate constants, so editing one leaves
 * the others unchanged.
 */
package com.misator.ame.common.constants;

/**
 * 工作流编排常量名称
 * 
 *
 */
public final class TemplateConst {
	
	/**
	 * The private constructor stops other classes from creating instances, so every member is
	 * reached statically.
	 */
	private TemplateConst(){};
    /**
     * The key is PascalCase, like the other template keys below; a lookup with String.equals or a
     * map is case-sensitive, so "templateFormatVersion" would not match.
     */
    public static final String TEMPLATE_FORMAT_VERSION = "TemplateFormatVersion";
    /**
     * topo graph visual
     */
	public static final int	APP_TOPO_NETWORK_NOT_SET = 0;
	public static final int	APP_TOPO_NETWORK_INVALID = -1;	//无效的网络属性
	public static final String  APP_TOPO_VM_INVALID_OS_TYPE = "unkown";
	
	/**
	 * These are placeholder values for a network entry: "-" for its name, 0 for its transmit limit
	 * and -1 for its priority.
	 */
	public static final String	APP_TOPO_NETWORK_INVALID_NAME = "-";
	public static final int		APP_TOPO_NETWORK_INVALID_TXLIMIT = 0;
	/**
	 * The priority placeholder (-1) matches APP_TOPO_NETWORK_INVALID. The transmit-limit
	 * placeholder (0) matches APP_TOPO_NETWORK_NOT_SET, so a transmit limit of 0 alone cannot show
	 * which case applies.
	 */
	public static final int		APP_TOPO_NETWORK_INVALID_PRIORITY = -1;
    //网络
	public static final String   APP_TOPO_NETWORK_VLAN_ID = "VlanId";
    public static final String   APP_TOPO_NETWORK_TYPE = "NetworkType";
    public static final String   APP_TOPO_NETWORK_SUBNET_NAME = "SubnetName";
    public static final String   APP_TOPO_NETWORK_EXTNET_NAME = "ExNetworkName";
    public static final String	APP_TOPO_NETWORK_TX_LIMIT = "TxLimit";
    public static final String	APP_TOPO_NETWORK_PRIORITY = "Priority";
    public static final String  APP_TOPO_NETWORK_DHCP_ISOLATION = "DhcpIsolation";
    public static final String  APP_TOPO_NETWORK_IP_MAC_BIND = "IpMacBind";
   	public static final String  APP_TOPO_NETWORK_IP_TYPE = "DhcpServerType";
    public static final String  APP_TOPO_NETWORK_SUBNET_IP = "SubnetIp";
    public static final String  APP_TOPO_NETWORK_SUBNET_MASK = "SubnetMask";
    public static final String  APP_TOPO_NETWORK_SUBNET_GATEWAY = "SubnetGateway";
    public static final String   APP_TOPO_VM_ID = "VmId";
    public static final String   APP_TOPO_VM_IP = "Ip";
    public static final String   APP_TOPO_VM_MAC = "Mac";
    public static final String   APP_TOPO_VM_CREATE_TIME = "CreateTime";
   	public static final String	 APP_TOPO_VM_OS_TYPE = "OsType";
    public static final String	APP_TOPO_VM_INIT_PW = "InitPw";
    /**
     * This is the only key in the topology group that starts with a lower-case letter; a
     * case-sensitive match treats "ResourceId" as a different key.
     */
    public static final String	APP_TOPO_RESOURCE_ID = "resourceId";
    /**
     * This has the same text as TEMPLATE_RESOURCES further down, but the two fields are
     * independent.
     */
    public static final String	APP_TOPO_RESOURCES = "Resources";
    /**
     * This type text carries the "GM::" prefix, while TEMPLATE_SOFTWARE_TYPE and
     * CLOUD_RESOURCE_ATTR_SOFTWARE hold plain "Software", so the three values are not
     * interchangeable.
     */
    public static final String  APP_TOPO_SOFTWARE_TYPE = "GM::Software";
    public static final String	APP_TOPO_STATUS = "Status";
    public static final String	APP_TOPO_ID = "Id";
    public static final String	APP_TOPO_HYPERVISOR_ID = "HypervisorId";
    public static final String	APP_TOPO_VM_RID = "Rid";
    public static final String	APP_TOPO_NAME = "Name";
    public static final String	APP_TOPO_TYPE = "Type";
    public static final String	APP_TOPO_NETWORKID = "NetworkId";
    public static final String	APP_TOPO_DESC = "Description";
    public static final String	APP_TOPO_TAG = "Tag";
    public static final String   APP_TOPO_DOMAIN_ID = "DomainId";
    public static final String   APP_TOPO_DOMAIN_NAME = "DomainName";
    public static final String	APP_TOPO_NICS = "Nics";
    public static final String	APP_TOPO_NIC_VLBID = "VlbId";
    public static final String	APP_TOPO_NIC_NETWORKUUID = "NetworkUUID";
    public static final String	APP_TOPO_NIC_VLB = "Vlb";
    public static final String	APP_TOPO_VIP = "VIP";
    public static final String	APP_TOPO_FRONT_NETWORKID = "FrontNetworkId";
    public static final String	APP_TOPO_FRONT_NETWORKNAME = "FrontNetworkName";
    public static final String	APP_TOPO_BACKEND_NETWORKID = "BackEndNetworkId";
    public static final String	APP_TOPO_BACKEND_NETWORKNAME = "BackEndNetworkName";
    public static final String	APP_TOPO_PROTOCOLS = "Protocols";
    public static final String	APP_TOPO_PROTOCOLS_FRONT_PROTOCOL = "FrontProtocol";
    public static final String	APP_TOPO_PROTOCOLS_FRONT_PORT = "FrontPort";
    public static final String	APP_TOPO_PROTOCOLS_BACKEND_PROTOCOL = "BackEndProtocol";
    public static final String	APP_TOPO_PROTOCOLS_BACKEND_PORT = "BackEndPort";
    public static final String	APP_TOPO_SOFTWARE = "Softwares";
    public static final String	APP_TOPO_CONNECTION = "Connections";
    public static final String	APP_TOPO_CONNECTION_FROM = "From";
    public static final String	APP_TOPO_CONNECTION_TO = "To";
    /*
     * template parameters 
     */
    public static final String  TEMPLATE_PARAMETERS = "Parameters";
    /*
     * resoureces
     */
    public static final String TEMPLATE_RESOURCES = "Resources";
    
    /**
     * outputs
     */
    public static final String  TEMPLATE_OUTPUTS = "Outputs";
    /*
     * parameters
     */
    public static final String	TEMPLATE_PARAMETER_DEFAULT = "Default";
    public static final String	TEMPLATE_PARAMETER_DESCRIPTION = "Description";
    public static final String	TEMPLATE_PARAMETER_TYPE = "Type";
    
    /*
     * resource
     */
    public static final String	TEMPLATE_RESOURCE_NAME = "Name";
    public static final String	TEMPLATE_RESOURCE_NIC_NETWORKID = "NetworkID";
    public static final String	TEMPLATE_RESOURCE_NIC_SYSTEMDEFAULT = "SystemDefault";
    public static final String	TEMPLATE_RESOURCE_PROPERTIES = "Properties";
    public static final String	TEMPLATE_RESOURCE_TYPE = "Type";
    
    /*
     * outputs
     */
    public static final String	TEMPLATE_OUTPUTS_DESCRIPTION = "Description";
    public static final String	TEMPLATE_OUTPUTS_VALUE = "Value";
    /*
     * connections
    
     */
    public static final String	TEMPLATE_CONNECTION_FROM = "From";
    public static final String	TEMPLATE_CONNECTION_TO = "To";
    /*
     * Type value
     */
    public static final String	TEMPLATE_VM_TEMPLATE = "GM::VmTemplate";
    public static final String	TEMPLATE_ORG_NETWORK = "GM::Network";
    public static final String	TEMPLATE_PORT_GROUP = "GM::PortGroup";
    public static final String	TEMPLATE_VM_INSTANCE = "GM::Instance";
    public static final String	TEMPLATE_SCALING_GROUP = "GM::ScalingGroup";
    public static final String	TEMPLATE_VLB = "GM::Vlb";
    public static final String	TEMPLATE_OS_TYPE = "OSType";
    public static final String	TEMPLATE_PACKAGE_NAME = "Name";

    public static final String	PACKAGE_VERSION = "Version";
    /**
     * This field holds the same "OSType" text as TEMPLATE_OS_TYPE, PACKAGE_OS_TYPE and
     * CLOUD_RESOURCE_ATTR_SOFTWARE_OSTYPE.
     */
    public static final String	TMEPLATE_PACKAGE_OS_TYPE = "OSType";
    public static final String	CLOUD_RESOURCE_ATTR_STATUS = "Status";
    public static final String	CLOUD_RESOURCE_ATTR_PHYID = "PhysicalID";
    public static final String	CLOUD_RESOURCE_ATTR_PRIVATE_IP = "PrivateIp";
    public static final String	CLOUD_RESOURCE_ATTR_VMINSTANCE_ID = "VmInstanceID";
    public static final String	CLOUD_RESOURCE_ATTR_VMINSTANCE_NAME = "VmInstanceName";
    public static final String	CLOUD_RESOURCE_ATTR_VMTASK_URI = "VmTaskUri";
    public static final String	CLOUD_RESOURCE_ATTR_VMNODE_ID = "VmNodeID";
    public static final String	CLOUD_RESOURCE_ATTR_VM_ID = "VmID";
    public static final String	CLOUD_RESOURCE_ATTR_CPU = "CPU";
    public static final String	CLOUD_RESOURCE_ATTR_MEMORY = "Memory";
    public static final String	CLOUD_RESOURCE_ATTR_MAINNIC = "MainNic";
    public static final String	CLOUD_RESOURCE_ATTR_SOFTWARE = "Software";
    public static final String	CLOUD_RESOURCE_ATTR_SOFTWARE_DESTPATH = "DestinationPath";
    public static final String	CLOUD_RESOURCE_ATTR_SOFTWARE_PROVIDER = "Provider";
    
    public static final String	CLOUD_RESOURCE_ATTR_SOFTWARE_PACKAGEID = "PackageID";    
    public static final String	CLOUD_RESOURCE_ATTR_SOFTWARE_OSTYPE = "OSType";    
    public static final String	CLOUD_RESOURCE_ATTR_SOFTWARE_INSTALLCOMMAND = "InstallCommands";    
    public static final String	CLOUD_RESOURCE_ATTR_SOFTWARE_UNINSTALLCOMMAND = "UnInstallCommands";    
    public static final String	CLOUD_RESOURCE_ATTR_SOFTWARE_STARTCOMMAND = "StartCommands";    
    public static final String	CLOUD_RESOURCE_ATTR_SOFTWARE_STOPCOMMAND = "StopCommands";    
    public static final String	TEMPLATE_VMTEMPLATEID = "VmTemplateID";
    public static final String	TEMPLATE_SOFTWARE= "Softwares";
    public static final String	TEMPLATE_SOFTWAREID= "PackageID";
    public static final String  TEMPLATE_SOFTWARE_TYPE = "Software";
    
    public static final String  TEMPLATE_REF = "Ref";
    /**
     * The function names keep their exact case and the "::" separator, so "fn::join" would not
     * match in a case-sensitive comparison.
     */
    public static final String  TEMPLATE_JOIN = "Fn::Join";
    
    /**
     * Each pattern accepts a section name, one literal dot, then one or more characters that are
     * not dots. For example, "Resources.Web1" matches, while "Resources.Web1.Ip" (a second dot)
     * and "Resources." (an empty name) do not. The escaped dot is needed because a bare "." would
     * match any character.
     */
    public static final String  TEMPLATE_RESOURCE_MATCH = "^Resources\\.[^\\.]+$";
    public static final String  TEMPLATE_OUTPUT_MATCH = "^Outputs\\.[^\\.]+$";
    public static final String  TEMPLATE_PARAM_MATCH = "^Parameters\\.[^\\.]+$";
    
    /**
     * These names are lower-case snake_case, unlike the PascalCase template keys above, and this
     * class does not define their values.
     */
    public static final String STACK_MAX_NUMBER = "stack_maxnum";
    public static final String ORG_STACK_MAX_NUMBER = "org_stack_maxnum";
    public static final String STACK_MAX_SYN_DELETE_SIZE = "maxnum_deletestack_simultaneous_threads";
    public static final String STACK_MAX_SYN_START_SIZE = "maxnum_startstack_simultaneous_threads";
    public static final String STACK_MAX_DELETING_NUM = "maxnum_deletestack_in_progress";
    public static final String STACK_MAX_STARTING_NUM = "maxnum_startstack_in_progress";
	public static final String STACK_STOPPING_MAX_NUMB = "stack_stopping_max_num";
	public static final String RESOURCE_STOPPING_MAX_NUM = "resource_stopping_max_num";
    public static final String STACK_CREATING_MAX_NUMBER = "stack_createing_maxnum";
    
    /**
     * The expected size is an int, while the key and value positions are held as the strings "0"
     * and "1", so they compare as text rather than as numbers.
     */
    public static final int TEMPLATE_REF_SIZE = 2;
    public static final String TEMPLATE_REF_KEY = "0";
    public static final String TEMPLATE_REF_VALUE = "1";
    
    /**
     * Join follows the same layout as Ref: the delimiter is at position "0" and the values are at
     * position "1", with an expected size of 2.
     */
    public static final String TEMPLATE_JOIN_DELIMITED="0";
    public static final String TEMPLATE_JOIN_VALUEKEY="1";
    public static final int TEMPLATE_JOIN_SIZE=2;
    public static final int TEMPLATE_PRTH_MINISIZE = 2;
    /**
     * These two positions are ints (0 and 1), unlike the string positions above, so they suit
     * array or list indexing directly.
     */
    public static final int TEMPLATE_DENPENDENT_KEY_INDEX=0;
    public static final int TEMPLATE_DEPENDENT_KEYVALUE_INDEX=1;
    public static final String TEMPLATE_STACK_NAME = "StackName";
    public static final String TEMPLATE_STACK_ID = "StackId";
    public static final String SUB_FILE_PATH = "SubFilePath";
    
    public static final String TEMPLATE_DESCRIBE = "Description";
    public static final String PACKAGE_OS_TYPE = "OSType";
    public static final int STORAGE_BASE = 1024;
    public static final String PACKAGE_SIZE = "PackageSize";
    
    public static final String PARAMETER_IP = "IP";
    
    /**
     * As an argument to String.split, this value would be read as a regular expression that
     * matches any character, so a split on it needs the dot quoted, as the match patterns above
     * quote it.
     */
    public static final String SEPERATOR_DOT = ".";
}
