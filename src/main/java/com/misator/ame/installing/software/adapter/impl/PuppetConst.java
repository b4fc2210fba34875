/*
 * Shared strings for building Puppet manifest text and the commands placed in it: resource type
 * and attribute keywords, format templates for lines and paths, operation labels and Linux or
 * Windows command templates.
 */
package com.misator.ame.installing.software.adapter.impl;

public final class PuppetConst {
    public static final String DIRECTORY = "directory";

    public static final String FILE = "file";

    public static final String FTPSFILE = "ftps";

    public static final String FTPSUSER = "user";

    public static final String FTPSPASS = "pass";

    /**
     * Format with a resource title to get a Puppet resource reference, e.g. "/tmp/a" gives
     * File["/tmp/a"]; the Package and Exec templates work the same way.
     */
    public static final String FILE_CONTAIN_TEMPLATE = "File[\"%s\"]";

    public static final String PACKAGE_CONTAIN_TEMPLATE = "Package[\"%s\"]";
    
    public static final String EXEC_CONTAIN_TEMPLATE = "Exec[\"%s\"]";

    /**
     * Attribute names written on the left of "=>" inside a resource body.
     */
    public static final String PATH = "path";

    public static final String REQUIRE = "require";

    public static final String SOURCE = "source";

    public static final String ENSURE = "ensure";

    public static final String PACKAGE = "package";

    public static final String PROVIDER = "provider";

    public static final String EXEC = "exec";

    public static final String MODE = "mode";

    public static final String COMMAND = "command";
    
    public static final String CWD = "cwd";

    public static final String ONLYIF = "onlyif";

    public static final String TIMEOUT = "timeout";

    public static final String LOGOUTPUT = "logoutput";
    
    public static final String EXCEPTION = "exceptionRunCommand";

    public static final String FAILURE = "level: !ruby/sym err";

    public static final String NORMAL = "status: success";
    
    /**
     * Operation labels; the shown adapters pass INSTALL and EXECCOMMAND to
     * PuppetOperation.createConfFilePath when naming a manifest file.
     */
    public static final String UPLOAD = "Upload";

    public static final String INSTALL = "Install";

    public static final String UNINSTALL = "Uninstall";
    
    public static final String EXECCOMMAND = "ExecCommand";

    public static final String REPLACE = "replace";
    
    /**
     * Both templates take the same prefix and point at the same script; the second runs it with
     * bash, e.g. "n1" gives "/bin/bash /etc/puppet/manifests/businesses/n1pushCommand.sh".
     */
    public static final String EXEC_FILE_TEMPLATE = "/etc/puppet/manifests/businesses/%spushCommand.sh";
    
    public static final String PUSH_COMMAND_TEMPLATE = "/bin/bash /etc/puppet/manifests/businesses/%spushCommand.sh";

    /**
     * Filled with a node ID to name that node's command file, e.g. "n1" gives
     * /etc/puppet/files/n1_exec.bat, or n1_exec.sh for the Linux template.
     */
    public static final String WINDOWS_COMMAND_SAVE_FILE_TEMPLATE = "/etc/puppet/files/%s_exec.bat";
    
    public static final String LINUX_COMMAND_SAVE_FILE_TEMPLATE = "/etc/puppet/files/%s_exec.sh";

    public static final String LINUX_COMMAND_TEMPLATE = "/bin/bash %s";
    
    /**
     * Opening of a node block, e.g. "node 'n1'", which is followed by BRACKET_LEFT.
     */
    public static final String FIRST_LINE_TEMPLATE = "node '%s'";   
    
    public static final String BRACKET_LEFT = "{";

    public static final String BRACKET_RIGHT = "}";

    public static final String BRACE_LEFT = "[";

    public static final String BRACE_RIGHT = "]";

    public static final String FOUR_SPACE = "    ";
    
    /**
     * One attribute line indented by eight spaces with a trailing comma. TEMPLATE1 quotes the
     * value, e.g. ensure => "present",; TEMPLATE2 writes it bare.
     */
    public static final String KEY_VALUE_TEMPLATE1 = "        %s => \"%s\",";
    
    public static final String KEY_VALUE_TEMPLATE2 = "        %s => %s,";

    /**
     * Title line of a resource body, e.g. "/tmp/a": with the same eight-space indent.
     */
    public static final String FILE_TITLE_TEMPLATE = "        \"%s\":";

    public static final String EMPTY_STRING = "";

    public static final String PUPPET_SOURCE_PATH_TEMPLATE = "puppet:///ame/%s/%s";
    
    public static final String PUPPET_FTPSFILE_SOURCE_PATH_TEMPLATE = "./%s/%s";

    /**
     * Filled with an uploaded path to remove it recursively on Linux.
     */
    public static final String DELETE_FILE_COMMAND_TEMPLATE = "/bin/rm -rf %s";
    
    public static final String SUBSCRIBE = "subscribe";
    
    public static final String REFRESHONLY = "refreshonly";
    
    public static final String ENVIRONMENT_VARIABLE = "$path";
    
    public static final String LINUX_PATH_SEPARATOR = "/";
    
    public static final String WINDOWS_PATH_SEPARATOR = "\\";
    
    /**
     * Escaped forms for text inside double quotes: a backslash becomes two backslashes, and a
     * quote becomes backslash-quote.
     */
    public static final String WINDOWS_PATH_SEPARATOR_DOUBLE = "\\\\";
    
    public static final String DOUBLE_QUOTATION = "\"";
    
    public static final String DOUBLE_QUOTATION_CHANGE = "\\\"";
    
    /**
     * msiexec with /quiet runs without UI; /i installs and /x uninstalls the given package, and
     * TEMPLATE2 appends extra arguments after the package.
     */
    public static final String WINDOWS_INSTALL_COMMAND_TEMPLATE = "msiexec.exe /quiet /i %s";
    
    public static final String WINDOWS_INSTALL_COMMAND_TEMPLATE2 = "msiexec.exe /quiet /i %s %s";
    
    public static final String WINDOWS_UNINSTALL_COMMAND_TEMPLATE = "msiexec.exe /quiet /x %s";
    
    /**
     * Windows removals: rd /s /q deletes a directory tree, and del /f /s /q deletes files,
     * read-only ones included.
     */
    public static final String WINDOWS_DELETE_COMMAND_TEMPLATE = "cmd /c rd /s /q %s";
    
    public static final String WINDOWS_DELETE_FILE_COMMAND_TEMPLATE = "cmd /c del /f /s /q %s";
    
    /**
     * Queries the name of an RPM package file without installing it.
     */
    public static final String RPM_QP_COMMAND_TEMPLATE = "rpm -qp %s";

    public static final String PVM_ASYNCTASK_PROCESSING = "processing";

    public static final String PVM_ASYNCTASK_OVER = "over";

    private PuppetConst() {

    }
}
