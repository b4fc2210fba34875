/*
 * Aggregates one stack's progress from the progress of its resources, weighting each resource by
 * its share of the stack's total time. On each timer tick, updateStackPercent advances every
 * resource, adds its weighted change to the stack entry and drops finished resources. It then
 * writes the stack percentage to the database through StackDaoImpl, but only when the whole-number
 * value rises. Registration, unregistration and updates are synchronized on the instance, so they
 * run one at a time for a stack.
 */
package com.misator.ame.percent.business.impl;

import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.percent.business.itfc.IPercentMgt;
import com.misator.ame.percent.business.model.PercentInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.wcc.framework.log.AppLogger;

/**
 * function: StackPercent管理类
 * Detail:
 */
public class StackPercentMgt {

	private AppLogger LOGGER =
			AppLogger.getInstance(StackPercentMgt.class);
	
	/**
	 * Stack-level entry. curPercent is the running total on a 0-100 scale, oldPercent is the total
	 * at the last successful write, dbPercent is the integer last written, and deltaPercent is the
	 * change accumulated since that write.
	 */
	private PercentInfo stackPercentInfo;
	
	private Map<String , PercentInfo> stackPercentMap;
	
	private String stackID;
	
	
	/**
	 * Leaves the map and the stack entry unset, so both must be supplied through the setters
	 * before use.
	 */
	public StackPercentMgt()
	{	
		
	}
	
	public StackPercentMgt(String stackID, int dbPercent, PercentInfo info)
	{	
		this.stackID = stackID;
		this.stackPercentInfo = info;
		stackPercentMap = new HashMap<String , PercentInfo>();
	}
	
	public PercentInfo getStackPercentInfo() {
		return stackPercentInfo;
	}

	public void setStackPercentInfo(PercentInfo stackPercentInfo) {
		this.stackPercentInfo = stackPercentInfo;
	}

	public Map<String, PercentInfo> getStackPercentMap() {
		return stackPercentMap;
	}

	public void setStackPercentMap(Map<String, PercentInfo> stackPercentMap) {
		this.stackPercentMap = stackPercentMap;
	}

	public String getStackID() {
		return stackID;
	}

	public void setStackID(String stackID) {
		this.stackID = stackID;
	}
	
	public synchronized void updateStackPercent(long interval)
	{
		LOGGER.debug("Enter update stack percent, stackID : {}", stackID);
		
		IPercentMgt percentMgt = null;
		
		PercentInfo percentInfo = null;
		
		Iterator<PercentInfo> itr = stackPercentMap.values().iterator();
        while (itr.hasNext())
    	{

        	percentInfo = itr.next(); 
        	percentInfo.setInterval(interval);
        	percentMgt =
        			PercentMgtFactory.getPercentMgt(percentInfo.getPercentType());
        	percentMgt.updatePercent(percentInfo);
        	
        	LOGGER.info("before updateStackPercent, percentInfo={}", percentInfo);
        	
        	// Scales the resource's delta to the stack's 0-100 range. For example, a delta of 0.1
        	// with a rate of 0.25 adds 2.5 points to both the stack's delta and its current
        	// percent.
        	double stackDelta = 100*percentInfo.getDeltaPercent()*percentInfo.getRate();
        	this.stackPercentInfo.setDeltaPercent(
        			stackPercentInfo.getDeltaPercent() + stackDelta);
        	this.stackPercentInfo.setCurPercent(
        			this.stackPercentInfo.getCurPercent() + stackDelta);
        	
        	LOGGER.info("after update resource percent, stack percent={}", stackPercentInfo);
        	
        	// A resource leaves the map once its own current percent is exactly 1.0. Removal goes
        	// through the iterator, so the loop can continue.
        	if(percentInfo.getCurPercent() == 1.0)
        	{
        		LOGGER.info("remove percent from stackID:{}", stackID);
        		itr.remove();
        	}
        	
    	}
        
        double percentValue = 0;
        
        // Passing 0 when the total has not moved past the last written value tells
        // updateStackPercentDB to pick a fallback value.
        if(stackPercentInfo.getCurPercent() > stackPercentInfo.getOldPercent()) 
        	percentValue = stackPercentInfo.getCurPercent();
        
        percentValue = updateStackPercentDB(percentValue, interval);
        
        // A positive result means the write happened, and only then are the baseline moved and the
        // delta cleared. For example, after writing 40 for a total of 40.6, oldPercent becomes
        // 40.6 and dbPercent becomes 40. A result of 0 lets the delta keep accumulating.
        if(percentValue > 0)
        {
        	this.stackPercentInfo.setOldPercent(stackPercentInfo.getCurPercent());
        	this.stackPercentInfo.setEscTime(stackPercentInfo.getEscTime() + interval);
        	this.stackPercentInfo.setDeltaPercent(0);
        	this.stackPercentInfo.setDbPercent((int)percentValue);
        }
		        
        LOGGER.debug("Leave update stack percent, stackID : {}, current percent : {}",
        		new Object[]{this.stackID, stackPercentInfo.getOldPercent()});

	}

	private double updateStackPercentDB(double percentValue, long interval){
		
		LOGGER.debug("Enter updateStackPercentDB, stackID={}, stackPercent={}",
        		new Object[]{this.stackID, stackPercentInfo});

		//根据进度更新DB百分比
		double value = percentValue;
		// Fallback used when the total did not rise. While resources are still tracked, the
		// current total is used as is. With none left, a time-based step of interval/time is
		// added; for example, 10000/1000000 adds 0.01.
		if(value == 0)
		{
			if(!stackPercentMap.isEmpty())
			{
				value = stackPercentInfo.getCurPercent();
			}
			else
			{
				value = stackPercentInfo.getCurPercent() + stackPercentInfo.getDeltaPercent() 
					+ ((double)interval)/stackPercentInfo.getTime(); 
			}
		}
				
		// The written value is capped at 99, so a total of 101.3 is stored as "99/100".
		if (value > 99) {
			LOGGER.warn("stackID:{}, iPercent:{} greate than 100", new Object[]{stackID, value});
			value = 99.0;
		}

		if (stackPercentInfo.getOldPercent() >= value) {
			LOGGER.warn("no need to update db, oldPercent:{} >= iPercent:{} for stackID:{}",
							new Object[]{stackPercentInfo.getOldPercent(), (double)value, stackID});
			
			return 0.0;
		}
		
		// Only whole-number rises are written. A value of 38.7 with dbPercent 38 truncates to 38
		// and is skipped, while 39.2 is written as "39/100".
		if ((int)value <= stackPercentInfo.getDbPercent()) {
			LOGGER.warn("no need to update db, dbPercent:{} >= iPercent:{} for stackID:{}",
							new Object[]{stackPercentInfo.getDbPercent(), (double)value, stackID});
			return 0.0;
		}

		String stackPercentStr = String.valueOf((int)(value))
				+ "/" + 100;
		try 
		{	
			new StackDaoImpl().updateStackPercent(this.stackID, stackPercentStr);
		}
		catch (Exception e) 
		{
			// A failed write returns 0, so the caller keeps the previous baseline and tries again
			// on the next tick.
			LOGGER.warn("updateStackPercent error, stackID : " + stackID, e);
			return 0;
		}
	
		LOGGER.debug("Leave updateStackPercentDB");
		
		return value;
	}
	
	public synchronized void registerResPercent(String phyID, PercentInfo info)
	{
		LOGGER.debug("Enter registerResPercent into stack{}", stackID);
		if (StringHelper.isNullOrEmpty(phyID))
		{
			LOGGER.error("StackPercentMgt.registerResPercent miss reqire parameter, phyID is null or empty");
			return ;
		}
		
		if(info == null)
		{
			LOGGER.error("StackPercentMgt.registerResPercent miss reqire parameter, resource percent is null");
			return ;
		}	
		LOGGER.info("registerResPercent physicalID({}) into stack({}) percenInfo({})", 
				new Object[]{phyID, stackID, info});
		
		try
		{
			LOGGER.info("restime({}), totaltime({}), rate : {}", new Object[]{info.getTime(),stackPercentInfo.getTime(), (info.getTime()/stackPercentInfo.getTime())});

			// The rate is this resource's time divided by the stack's total time; for example,
			// 120000 over 600000 gives 0.2. If this computation throws ArithmeticException, the
			// resource is not added.
			info.setRate((double)info.getTime()/stackPercentInfo.getTime());
		}
		catch(java.lang.ArithmeticException e)
		{
			LOGGER.error("Total time of stack({}) is zero", stackID);
			return;
		}
		
		stackPercentMap.put(phyID, info);
		
		LOGGER.debug("Leave registerResPercent, stackID : {}, size {}, info={}", 
				new Object[]{stackID, stackPercentMap.size(), info});

	}
	
	public synchronized void unregisterResPercent(String phyID)
	{
		stackPercentMap.remove(phyID);	
	}
	
	public synchronized void unregisterAllResPercent(){
		
		LOGGER.debug("Enter unregisterAllResPercent, clear all. size={}", stackPercentMap.size());
		
		// iterate over a copy, since unregisterResPercent removes from the map
		Iterator<Map.Entry<String, PercentInfo>> it
			= new HashMap<String, PercentInfo>(stackPercentMap).entrySet().iterator();
        while (it.hasNext())
        {
			Map.Entry<String, PercentInfo> entry =  it.next();
        	// Removes each entry by the phyID stored on it rather than by its map key. The two
        	// match when registration went through StackPercentsTimerThread.registerResPercent.
        	unregisterResPercent(entry.getValue().getPhyID());
        }
		
		LOGGER.debug("Leave unregisterAllResPercent size={}", stackPercentMap.size());
	}
}
