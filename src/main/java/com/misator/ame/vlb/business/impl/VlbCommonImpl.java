/*
 * Provides helpers for load balancer data: flattening each LBInfo's listeners into VLBListener
 * rows, computing how many more VMs an LB can bind, and finding one listener by id. Both public
 * fields come from framework factories when the object is created. The helpers take their data
 * from the arguments alone and keep no state between calls.
 */
package com.misator.ame.vlb.business.impl;

import com.misator.ame.vlb.model.VLBListener;
import com.misator.ame.vlb.repository.IPBindInfoDBAccessor;
import com.misator.extern.irm.rpool.elb.service.ILBService;
import com.huawei.goku.driver.virtualres.business.elb.model.LBInfo;
import com.huawei.goku.driver.virtualres.business.elb.model.LBParameter;
import com.huawei.goku.driver.virtualres.business.elb.model.ListenerInfo;
import com.huawei.goku.driver.virtualres.business.elb.model.QosInfo;

import java.util.ArrayList;
import java.util.List;

import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

public class VlbCommonImpl {
	private AppLogger LOGGER = AppLogger.getInstance(VlbCommonImpl.class);
	
	public IPBindInfoDBAccessor ipBindAccessor = (IPBindInfoDBAccessor)DaoFactory.getDaoObject(IPBindInfoDBAccessor.class); 
	
	public ILBService lbService = (ILBService)ServiceProxyFactory.lookup(ILBService.class);
	
	/**
	 * conver LBInfo to VLBListener
	 * @param lbList lbList
	 * @return  return List<VLBListener>
	 */
	public List<VLBListener> convertLBInfo(List<LBInfo> lbList)
	{
		if (lbList == null)
		{
			LOGGER.error("convertLBInfo error, input lbList is null");
			return null;
		}
		
		if(lbList.isEmpty())
		{
			LOGGER.warn("convertLBInfo error, input lbList is empty");
			return new ArrayList<VLBListener>();
		}
		
		LOGGER.debug("Enter convertLBInfo, {}", lbList);
		List<VLBListener> retVlbList = new ArrayList<VLBListener>();
		
		for (LBInfo lb : lbList)
		{
			if (lb == null)
			{
				LOGGER.warn("convertLBInfo skipped, LBinfo is null");
				continue;
			}
			retVlbList.addAll(convertListener(lb.getListeners(), lb.getLbName(), lb.getLbID()));
			
		}
		LOGGER.debug("Leave convertLBInfo, {}", retVlbList);
		return retVlbList;
	};
	
	/**
	 * Each row is tagged with its LB's name and id. The port comes from the listener's back port,
	 * and null listeners add nothing.
	 */
	private List<VLBListener> convertListener(List<ListenerInfo> listenerList, String lbName, String lbId)
	{
		if (listenerList == null || listenerList.isEmpty())
		{
			return new ArrayList<VLBListener>();
		}
		LOGGER.debug("Enter convertListener, listeners:{}, lbName:{}",listenerList, lbName);
		List<VLBListener> lbListenerList = new ArrayList<VLBListener>();
		VLBListener lbListener = null;
		for (ListenerInfo listener : listenerList)
		{
			if (listener == null)
			{
				continue;
			}
			lbListener = new VLBListener();
			lbListener.setId(listener.getId());
			lbListener.setLbId(lbId);
			lbListener.setPort(listener.getBackPort());
			lbListener.setProtocol(listener.getProtocol());
			lbListener.setStatus(listener.getStatus());
			lbListener.setLbName(lbName);
			lbListenerList.add(lbListener);
		}
		LOGGER.debug("Leave convertListener, {}", lbListenerList);
		return lbListenerList;
	}
	
	/**
	 * get listener's available bind number
	 * @param lbInfo lbInfo
	 * @return
	 * return int avaliable bind number
	 */
	public int getAvaliableBindNum(LBInfo lbInfo)
	{
		LOGGER.debug("Enter getAvaliableBindNum. lbInfo:{}", lbInfo);
		String listenerType = null;
		
		List<LBParameter> paramsList = lbInfo.getLbParameters();
		LBParameter param = null;
		if (paramsList != null && !paramsList.isEmpty())
		{
			param = paramsList.get(0);
		}
		
		if (param != null)
		{
			List<QosInfo> qosList = param.getQosInfo();
			if (qosList != null && !qosList.isEmpty())
			{
				listenerType = qosList.get(0).getValue();
			}
		}
		
		LOGGER.info("getAvaliableBindNum, listenerType : {}", listenerType);
		int total = 0;
		if ("low".equals(listenerType))
		{
			total = 20;
		}
		else
		{
			total = 100;
		}
		
		int bindNum = 0;
		List<ListenerInfo> listeners = lbInfo.getListeners();
		
		for (ListenerInfo info : listeners)
		{
			if (info == null || info.getBindingVM() == null)
			{
				continue;
			}
			else
			{
				bindNum += info.getBindingVM().size();
			}
		}
		
		int avaliable = total - bindNum;
		LOGGER.debug("Leave getAvaliableBindNum, avaliable bind number:{}", avaliable);
		return avaliable > 0 ? avaliable : 0;
	}
	
	/**
	 * Returns the first non-null listener whose id equals listenerId, or null if none matches. The
	 * LB's listener list and listenerId must not be null.
	 */
	public ListenerInfo getCurListener(LBInfo lb, String listenerId)
	{
		List<ListenerInfo> listeners = lb.getListeners();
		ListenerInfo curListener = null;
		for (ListenerInfo listener : listeners)
		{
			if (listener == null)
			{
				continue;
			}
			if (listenerId.equals(listener.getId()))
			{
				curListener = listener;
				break;
			}
		}	
		
		LOGGER.info("getCurListener, current listener:{}", curListener);
		return curListener;
	}
}
