/*
 * Trims the application log store. Each run counts all entries and, when the count exceeds the
 * configured maximum, passes that maximum to deleteExceedAppLog.
 */
package com.misator.ame.application.business.impl.applog;

import com.misator.ame.application.repository.AppLogDaoImpl;
import com.misator.ame.common.business.impl.ConfigImpl;

import java.util.TimerTask;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * AsyAppLogDeleteTask
 * 
 * 
 */
@Service
@Scope("prototype")
public class AsyAppLogDeleteTask extends TimerTask {
	/**
	 * log
	 */
	private final AppLogger LOGGER = AppLogger.getInstance(AsyAppLogDeleteTask.class);
	private final AppLogDaoImpl appLogDao = (AppLogDaoImpl)DaoFactory.getDaoObject(AppLogDaoImpl.class);	
	/**
	 * run
	 */
	@Override
	public void run() {		
		LOGGER.info("AsyAppLogDeleteTask enter");
		// Every exception is caught and logged, so the run ends normally. With a
		// ScheduledThreadPoolExecutor, an exception escaping run would suppress all later runs of
		// this task.
		try{
			int num = appLogDao.countALL();
			LOGGER.info("num is {}",num);
			int max_num = ConfigImpl.getmaxAppLog();
			LOGGER.info("max num is {}",max_num);
			// The condition is strictly greater than: with a maximum of 1000, a count of 1000
			// deletes nothing and a count of 1001 triggers deletion.
			if(num > max_num){
				appLogDao.deleteExceedAppLog(max_num);
			}
		}catch(Exception e){
			LOGGER.info("AsyAppLogDeleteTask execute failed! Exception!{}",e.getMessage());
			return ;
		}
	}
}
