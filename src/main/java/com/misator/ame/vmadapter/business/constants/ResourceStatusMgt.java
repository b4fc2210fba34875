/*
 * Defines the status strings of a VM resource, from creating through software install to running,
 * stopped and hibernated. Comparisons must match the lowercase text exactly.
 */
package com.misator.ame.vmadapter.business.constants;

/**
 * ClassName: ResourceStatusMgt Function: 虚机资源状态表
 */
public final class ResourceStatusMgt {
    
    public static final String STATUS_VM_CREATING = "vm_creating";
    
    public static final String STATUS_VM_CREATED = "vm_created";
    
    public static final String STATUS_SOFT_INSTALLING = "software_installing";
    
    public static final String STATUS_SOFT_INSTALLED = "software_installed";
    
    public static final String STATUS_RUNNING = "running";
    
    /**
     * The stored text is spelled stoped.
     */
    public static final String STATUS_STOPED = "stoped";
    
    public static final String STATUS_HIBERNATE = "hibernated";
    
    /**
     * A private constructor prevents instances.
     */
    private ResourceStatusMgt() {
        super();
    }
}
