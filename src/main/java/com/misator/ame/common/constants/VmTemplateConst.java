/*
 * Holds the text keys of a VM template definition, such as "CPU", "Memory", "Volumes", "Nics" and
 * the command lists, along with flag values and two host-name patterns. All of them are static
 * final constants, and the class has no methods or state. Some values repeat fields in
 * TemplateConst, such as "OSType", "MainNic" and a size of 2, without referring to them.
 */
package com.misator.ame.common.constants;

public class VmTemplateConst {
    public static final String VM_TEMPLATE_NAME = "Name";
    public static final String VM_TEMPLATE_DESC = "Description";
    public static final String VM_TEMPLATE_CPU = "CPU";
    public static final String VM_TEMPLATE_MEM = "Memory";
    public static final String VM_TEMPLATE_OS_TYPE = "OSType";
    public static final String VM_TEMPLATE_VOL = "Volumes";
    public static final String VM_TEMPLATE_NICS = "Nics";
    public static final String DEFAULT_NIC_NAME = "DefaultNic";
    public static final String VM_TEMPLATE_SYS_DEFAULT = "SystemDefault";
    public static final String COMPUTER_NAME = "ComputerName";
    /**
     * Both flag values are lower-case "true", so a String.equals check rejects "True" and "TRUE".
     */
    public static final String SYS_DEFAULT_TRUE = "true";
    public static final String VM_TEMPLATE_ALLOC_TYPE = "AllocType";
    public static final String VM_TEMPLATE_ALLOC_THIN = "thin";
    public static final String VM_TEMPLATE_ALLOC_THICK = "";
    public static final String VM_TEMPLATE_AFFECTED_BY_SNAP = "AffectBySnapshot";
    public static final String VM_TEMPLATE_MEDIA_TYPE = "MediaType";
    public static final String VM_TEMPLATE_AFFECTED_BY_SNAP_TRUE = "true";
    public static final String VM_TEMPLATE_POST_CMDS = "PostCommands";
    public static final String VM_TEMPLATE_RLS_CMDS = "ReleaseCommands";
    public static final String VM_TEMPLATE_START_CMDS = "StartCommands";
    public static final String VM_TEMPLATE_STOP_CMDS = "StopCommands";
    public static final String VM_TEMPLATE_SIZE = "Size";
    public static final String VM_TEMPLATE_IP = "IP";
    /**
     * This holds "NetworkID", the same text as TemplateConst.TEMPLATE_RESOURCE_NIC_NETWORKID.
     */
    public static final String VM_TEMPLATE_PORGROUP = "NetworkID";
    public static final String MAIN_NIC = "MainNic";
    
    
    public static final int REF_JASON_ARRAY_SIZE = 2;
    /**
     * With String.matches, the whole name must be 1 to 15 letters, digits or hyphens. For example,
     * "web-01" passes and a 16-character name fails. A purely numeric name such as "12345" matches
     * both patterns, so the second check is needed to single it out.
     */
    public static final String VM_HOSTNAME_LETTERNUMBERSTRIKE_FORMAT = "[0-9a-zA-Z\\-]{1,15}";
    public static final String VM_HOSTNAME_ALLNUMBER_FORMAT = "[0-9]{1,15}";
    //VlB
    public static final String VM_TEMPLATE_VLB = "Vlb";
	public static final String VM_TEMPLATE_LISTENER = "ListenerID";
    
    
}
