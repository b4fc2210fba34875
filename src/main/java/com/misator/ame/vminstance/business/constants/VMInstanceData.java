/*
 * String keys for reading and writing VM instance fields in JSON, gathered in one class that
 * cannot be instantiated because its constructor is private.
 */
package com.misator.ame.vminstance.business.constants;

public final class VMInstanceData
{
    private VMInstanceData()
    {}

    public static final String VM_INSTANCE_ID = "VMInstanceID";
    /**
     * VMName字段名
     */
    public static final String VM_INSTANCE_NAME = "Name";
    /**
     * VMDescription字段名
     */
    public static final String VM_DESCRIPTION = "Description";

    /**
     * CreateVmInstanceService falls back to this name as the main NIC when the stack environment
     * gives no NIC for the template.
     */
    public static final String DEFAULT_NIC_NAME = "DefaultNic";

    public static final String VM_RID = "VMRid";
    /**
     * VM宿主机ip字段
     */
    public final static String VM_HOST_IP = "VMHostIP";
    /**
     * vnc密码字段
     */
    public static final String VNC_PASSWORD = "VNCPassword";
    /**
     * vnc端口号字段
     */
    public static final String VNC_PORT = "VNCPort";

    /**
     * vnc访问地址字段
     */
    public static final String VNC_ACCESS = "VNCAccess";
}
