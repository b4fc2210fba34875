/*
 * Kinds of thread-pool work: five VM operations and batch install.
 */
package com.misator.ame.vmadapter.business.constants;

/**
 * ClassName: TheadPoolExecuterType Function: 线程池执行任务类型
 * 
 * 
 */
public enum TheadPoolExecuterType {
    CREATE_VM, STOP_VM, START_VM, DELETE_VM, HIBERNATE_VM,BATCHINSTALL
}
