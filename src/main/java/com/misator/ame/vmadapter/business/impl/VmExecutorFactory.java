/*
 * Holds one fixed-size thread pool per VM operation type (create, delete, start, stop, hibernate
 * and batch install) and hands them out by TheadPoolExecuterType. The single instance is built
 * eagerly when the class is initialized, and its constructor fills the static pool fields, so
 * every caller shares the same pools. Five pools take their size from the same property, with a
 * fallback of 30. The batch-install pool uses its own property, with a fallback of 10.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.vmadapter.business.constants.TheadPoolExecuterType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.wcc.framework.AppProperties;
import org.wcc.framework.log.AppLogger;

/**
* 描    述: 业务逻辑处理类
* 功能说明: 线程池工具类
 */
public final class VmExecutorFactory {
    private static final AppLogger LOGGER = AppLogger.getInstance(VmExecutorFactory.class);
    /**
     * Pool sizes and pools are static fields assigned from the constructor. They have no
     * initializers, so nothing resets them after the singleton below has been created.
     */
    private static int maxCreateThread;
    private static ExecutorService createExecutor;
    private static int maxDeleteThread;
    private static ExecutorService deleteExecutor;
    private static int maxStartThread;
    private static ExecutorService startExecutor;
    private static int maxStopThread;
    private static ExecutorService stopExecutor;
    private static int maxHibernateThread;
    private static ExecutorService hibernateExecutor;
    private static int maxInstallThread;
    private static ExecutorService batchInstallExecutor;
    /**
     * Created during class initialization, so all pools already exist before getInstance can
     * return this instance.
     */
    private static VmExecutorFactory executorFactory = new VmExecutorFactory();
    
    
    private VmExecutorFactory() {
        initExecutorFactory();
    }
    
    /**
     * 初始化线程池
     * 各操作均按配置的最大线程数创建固定大小的线程池，读取配置失败时使用默认值
     */
    private void initExecutorFactory() {
        // A missing or unreadable property falls back to a default. A configured value of zero or
        // less would make Executors.newFixedThreadPool throw IllegalArgumentException, which would
        // fail class initialization.
        try {
            maxCreateThread = AppProperties.getAsInt("maxnum_startstack_simultaneous_threads");
        } catch (Exception e) {
            LOGGER.error("get max_create_thread error", e);
            maxCreateThread = 30;
        }
        createExecutor = Executors.newFixedThreadPool(maxCreateThread); 
        
        try {
            maxDeleteThread = AppProperties.getAsInt("maxnum_startstack_simultaneous_threads");
        } catch (Exception e) {
            LOGGER.error("get max_create_thread error", e);
            maxDeleteThread = 30;
        }
        deleteExecutor = Executors.newFixedThreadPool(maxDeleteThread); 
        
        try {
            maxStartThread = AppProperties.getAsInt("maxnum_startstack_simultaneous_threads");
        } catch (Exception e) {
            LOGGER.error("get max_create_thread error", e);
            maxStartThread = 30;
        }
        startExecutor = Executors.newFixedThreadPool(maxStartThread); 
        
        try {
            maxStopThread = AppProperties.getAsInt("maxnum_startstack_simultaneous_threads");
        } catch (Exception e) {
            LOGGER.error("get max_create_thread error", e);
            maxStopThread = 30;
        }
        stopExecutor = Executors.newFixedThreadPool(maxStopThread);
        
        try {
            maxHibernateThread = AppProperties.getAsInt("maxnum_startstack_simultaneous_threads");
        } catch (Exception e) {
            LOGGER.error("get max_create_thread error", e);
            maxHibernateThread = 30;
        }
        hibernateExecutor = Executors.newFixedThreadPool(maxHibernateThread);
        
        try {
            maxInstallThread = AppProperties.getAsInt("max_install_thread");
        } catch (Exception e) {
            LOGGER.error("get max_create_thread error", e);
            maxInstallThread = 10;
        }
        LOGGER.info("initExecutorFactory, maxInstallThread={}", maxInstallThread);
        // Unlike the other pool sizes, the batch-install size is logged at info level once the
        // pool is created.
        batchInstallExecutor = Executors.newFixedThreadPool(maxInstallThread);
    }

    /**
     * 获取执行器唯一实例
     * 
     * @return 返回执行器实例(单例模式)
     */
    public static VmExecutorFactory getInstance() {
        return executorFactory;
    }
    
    /**
     * 获取指定线程池
     * @param type 线程池类型
     * @return 线程池
     */
    public ExecutorService getExecutor(TheadPoolExecuterType type) {
        // Every call for a given type returns the same shared pool. A type not listed here yields
        // null.
        switch (type) {
        case CREATE_VM:
            return createExecutor;
        case STOP_VM:
            return stopExecutor;
        case START_VM:
            return startExecutor;
        case DELETE_VM:
            return deleteExecutor;
        case HIBERNATE_VM:
            return hibernateExecutor;
        case BATCHINSTALL:
            return batchInstallExecutor;
        default :
            return null;
        }
    }
}
