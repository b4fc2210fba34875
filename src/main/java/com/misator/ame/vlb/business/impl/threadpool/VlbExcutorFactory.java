/*
 * Runs virtual machine bind and unbind jobs for load balancer listeners, through two fixed thread
 * pools built once when the class loads. Work arrives through addVlb, which queues a listener's VM
 * list in the shared map and id list for its type, using VlbUtil.addObject. When a listener is new
 * to that queue, addVlb starts one BindVlbThreadPool or UnbindVlbThreadPool thread for it.
 * getAvaliableVlb later takes that listener's whole list out of the queue, and getExcutor hands
 * out the pool for a type. All four static collections are only changed inside VlbUtil's shared
 * lock.
 */
package com.misator.ame.vlb.business.impl.threadpool;

import com.misator.ame.deployment.itfc.stack.model.types.VlbOptType;
import com.misator.ame.vlb.business.impl.utils.VlbUtil;
import com.huawei.goku.driver.virtualres.business.elb.model.BindingVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.AppProperties;
import org.wcc.framework.log.AppLogger;

/**
 * <功能描述> 绑定vlb线程池
 *
 */
public final class VlbExcutorFactory
{
    private static final AppLogger LOGGER = AppLogger.getInstance(VlbExcutorFactory.class);

    /**
     * 最大绑定线程数
     */
    private static int maxBindThread;
    
    /**
     * 绑定线程池
     */
    private static ExecutorService bindExecutor;
    
    /**
     * 最大解绑定线程数
     */
    private static int maxUnbindThread;
    
    /**
     * 解绑线程池
     */
    private static ExecutorService unbindExecutor;
    
    /**
     * 绑定IPID
     */
    private static List<String> bindVlbIDs = new ArrayList<String>();
    
    /**
     * 绑定IPMAP
     */
    private static Map<String, List<BindingVM>> bindVlbMap = new HashMap<String, List<BindingVM>>();
    
    /**
     * 解绑定IPID
     */
    private static List<String> unbindVlbIDs = new ArrayList<String>();
    
    /**
     * 解绑定IPMAP
     */
    private static Map<String, List<BindingVM>> unbindVlbMap = new HashMap<String, List<BindingVM>>();
    
    /**
     * The single instance is created during class initialization, after the collections above, so
     * init runs once and both pools exist before getInstance can return.
     */
    private static VlbExcutorFactory vlbExceFactory = new VlbExcutorFactory();
    
    private VlbExcutorFactory()
    {
        init();
    }
    
    private void init()
    {
        try
        {
            // Falls back to 10 both when the property is absent (the default argument) and when
            // reading it throws. The value must be positive, because Executors.newFixedThreadPool
            // rejects zero or negative sizes.
            maxBindThread = AppProperties.getAsInt("maxnum_bindvlb_simultaneous_threads", 10);
        }
        catch (Exception e)
        {
            LOGGER.error("get max_create_thread error", e);
            maxBindThread = 10;
        }
        
        LOGGER.info("maxBindThread:{}", maxBindThread);
        // The pool size is fixed here for the life of the class; changing the property later has
        // no effect.
        bindExecutor = Executors.newFixedThreadPool(maxBindThread);
        
        
        try
        {
            // Same fallback rule as for the bind pool, read from a separate property, so bind and
            // unbind concurrency are sized independently.
            maxUnbindThread = AppProperties.getAsInt("maxnum_unbindvlb_simultaneous_threads", 10);
        }
        catch (Exception e)
        {
            LOGGER.error("get max_create_thread error", e);
            maxUnbindThread = 10;
        }
        
        LOGGER.info("maxUnbindThread:{}", maxUnbindThread);
        unbindExecutor = Executors.newFixedThreadPool(maxUnbindThread);

        
    }
    
    public static VlbExcutorFactory getInstance()
    {
        return vlbExceFactory;
    }
    
    /**
     * 根据线程类型获取对应的线程池
     * 
     * @param type 线程类型
     * @return 线程池
     */
    public ExecutorService getExcutor(VlbOptType type)
    {
        // A null type is logged and answered with null, so callers must check the result before
        // submitting work.
        if (type == null)
        {
            LOGGER.error("getExcutor error, VlbThreadType is null");
            return null;
        }
        
        switch (type)
        {
            case BIND:
                return bindExecutor;
            case UNBIND:
                return unbindExecutor;
            default :
                return null;
        }
        
    }
    
    /**
     * Builds the worker thread name from a type prefix plus the listener id: listener "L1" with
     * BIND gives "BindVmVlbL1", and with UNBIND gives "UnbindVmVlbL1". A null type returns null.
     */
    public static String generateThreadName(String listenerId, VlbOptType type)
    {
        if (type == null)
        {
            LOGGER.error("getExcutor error, VlbThreadType is null");
            return null;
        }
        
        switch (type)
        {
            case BIND:
                return "BindVmVlb" + listenerId;
            case UNBIND:
                return "UnbindVmVlb" + listenerId;
            default :
                return null;
        }
        
        
    }
    
    /**
     * The type must not be null, because a switch on a null enum throws NullPointerException. The
     * returned list is removed from the queue, so a second call for the same listener gets null.
     */
    public List<BindingVM> getAvaliableVlb(String listenerId, VlbOptType type)
    {
        switch (type)
        {
            case BIND:
                return VlbUtil.getAvaliableObject(bindVlbMap, bindVlbIDs, listenerId);
            case UNBIND:
                return VlbUtil.getAvaliableObject(unbindVlbMap, unbindVlbIDs, listenerId);
            default :
                return null;
        }
    }
    
    public static void addVlb(VlbOptType type, String listenerId, List<BindingVM> vlbList)
    {
        // Invalid input is rejected before any shared state is touched, so no thread is started
        // for an empty list.
        if(StringUtils.isEmpty(listenerId) || type == null || vlbList == null || vlbList.isEmpty())
        {
            LOGGER.error("addVlb error, input parameter is invalid.");
            return;
        }
        
        LOGGER.debug("Enter addVlb, type:{}, listenerId:{}, vlbList:{}", new Object[] {type, listenerId, vlbList});
        
        boolean needNewThread = false;
        
        switch (type)
        {
            case BIND:
                // addObject returns true only when this listener was not already queued. Only then
                // is a thread started, so each queued listener has one thread. A later list for
                // the same listener is appended to the queued entry instead.
                needNewThread = VlbUtil.addObject(listenerId, bindVlbMap, bindVlbIDs, vlbList);
                if (needNewThread)
                {
                    new BindVlbThreadPool(VlbExcutorFactory.generateThreadName(listenerId, type), listenerId).start();
                }
                break;
            case UNBIND:
                // Same rule as BIND, but against the unbind map and id list, so one listener can
                // be queued for bind and unbind at the same time.
                needNewThread = VlbUtil.addObject(listenerId, unbindVlbMap, unbindVlbIDs, vlbList);
                if (needNewThread)
                {
                    new UnbindVlbThreadPool(VlbExcutorFactory.generateThreadName(listenerId, type), listenerId).start();
                }
                break;
            default :
                LOGGER.error("addVlb error, invalid VlbOptType:{}", type);
                break;
        }
    }
    
}
