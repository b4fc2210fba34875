/*
 * Keeps one process-wide MyThreadPool in a static field and hands runnables to it. initThreadPool
 * must have built the pool, with positive core and maximum sizes, before execute is called.
 */
package com.misator.ame.common.util;

import com.misator.ame.common.business.impl.MyThreadPool;

import org.wcc.framework.log.AppLogger;

public class ThreadPoolManger {

	private static final AppLogger LOGGER = AppLogger.getInstance(ThreadPoolManger.class);

    private static MyThreadPool threadPool;
	
	/**
	 * Sizes of zero or less only log at info level and leave any earlier pool in place; a later
	 * valid call replaces the pool.
	 */
	public static void initThreadPool(int poolSize, int maxPoolSize , int keepAliveTime,int poolBlockSize){
		if(poolSize > 0 && maxPoolSize >0){
			threadPool = new MyThreadPool(poolSize,maxPoolSize,keepAliveTime,poolBlockSize);
			if(null == threadPool){
				LOGGER.error("ThreadPoolManger init threadPool false!");
				return ;
			}
		}else{
			LOGGER.info("poolsize or maxPoolsize is less or zone");
		}
	}
	
	/**
	 * 线程池执行runnable
	 * @param runnable
	 */
	public static void execute(Runnable runnable){
		if(null == runnable){
			LOGGER.error("ThreadPoolManger execute runnable is null!");
		}
		threadPool.execute(runnable);
	}
}
