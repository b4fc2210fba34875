/*
 * Constants for the VM instance store: keys for the release, start and stop command groups, the
 * label for command entries, a datasource key, the software-install table name, a template for a
 * placeholder regex, and time limits in milliseconds.
 */
package com.misator.ame.vmadapter.repository.db.constants;

public class VmInstanceConst {
    public static final String VM_TEMPLATE_RLS_CMDS = "VMReleaseCommands";
    
    public static final String VM_TEMPLATE_START_CMDS = "VMStartCommands";
    
    public static final String VM_TEMPLATE_STOP_CMDS = "VMStopCommands";
    
    public static final String CMD_KEY_LABEL = "cmd";
    
    public static final String SYSDATASOURCE_DEFAULT = "SYSDATASOURCE_DEFAULT";
    
    public static final String TABLE_SOFTWARE_INSTALL = "softwareinstallinfo";
    
    /**
     * A format template with two %s slots, both to be filled with the same name; for "ip" it
     * matches "{ ip }" or "{ip=x}", but not a value that contains '{'.
     */
    public static final String BRACES_REGEX = "(\\{\\s*%s\\s*\\})|(\\{\\s*%s\\s*=([^{])*\\})" ;
    
    /**
     * 10 * 60 * 1000 = 600000 ms, that is ten minutes.
     */
    public static final long NO_RECORD_TIMEOUT = 10L * 60 * 1000;
    
    /**
     * 24 * 60 * 60 * 1000 = 86400000 ms; the clear time below is one hour longer.
     */
    public static final long SOFTWARE_INSTALL_TIMEOUT = 24 * 60 * 60 * 1000L;
    
    /**
     * clear time for software install info (25 hour)
     */
    public static final long SOFTWARE_INSTALL_CLEAR_TIME = 25 * 60 * 60 * 1000L;
}
