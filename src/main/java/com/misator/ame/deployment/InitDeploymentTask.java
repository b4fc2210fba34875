/*
 * Runs once after the startup delay and brings up the deployment module's background work. It
 * starts recurring timers for database updates, resource validation, pending application
 * compensation, health status and progress percentages. It then replays stack create, delete,
 * start and unfinished stop work left from before a restart. Last it starts software, config,
 * provisioning, application log and health-check services. Every step runs in order on the timer
 * thread except software init, which gets its own thread.
 */
package com.misator.ame.deployment;

import com.misator.ame.application.business.impl.AppUpadateHealthStatus;
import com.misator.ame.application.business.impl.AppUpdateTimer;
import com.misator.ame.application.business.impl.app.RebootAMEAppProccessImpl;
import com.misator.ame.application.business.impl.app.StackTaskManager;
import com.misator.ame.application.business.impl.applog.AppLogTaskManager;
import com.misator.ame.application.business.impl.task.AppTaskManagerImpl;
import com.misator.ame.application.service.AppHealthyCheckTaskManager;
import com.misator.ame.common.business.impl.ConfigImpl;
import com.misator.ame.common.business.impl.DBUpdateTimer;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.installing.software.SoftwareImpl;
import com.misator.ame.percent.business.impl.StackPercentsTimerThread;
import com.misator.ame.software.itfc.IResourceInnerService;

import java.util.TimerTask;

import org.wcc.framework.log.AppLogger;

class InitDeploymentTask extends TimerTask {
	private final AppLogger LOGGER= AppLogger.getInstance(InitDeploymentTask.class);
	
	@Override
	public void run() {
		//数据库更新定时器启动
		LOGGER.debug("before new DBUpdateTimer");
		new DBUpdateTimer("DBUpdateTimer",1000*15).start();
		LOGGER.debug("after new DBUpdateTimer");
		
    	// 定时检查资源合法性
		LOGGER.debug("start check resource validation!");
    	IResourceInnerService resourceInnerService = null;
		// If the resource service cannot be obtained, the StackException is logged and skipped so
		// the remaining startup steps still run.
		try {
			resourceInnerService = InternalServiceFactory.newService(IResourceInnerService.class);
			resourceInnerService.startResourceValid("ResourceValid");
		} catch (StackException e) {
			LOGGER.error("newService error, StackException is", e);
		}
		
		// 应用业务待补偿信息定时检查线程启动
		new AppUpdateTimer("AppUpdateTimer", 60000).start();
    	
    	// 应用健康检查定时器线程启动
		new AppUpadateHealthStatus("AppUpadateHealthStatusTimer", 300000).start();
    	
    	// 应用百分比定时检测线程启动
		new StackPercentsTimerThread("PercentTimer", 10000).start();
		
		//AME重启后处理
		RebootAMEAppProccessImpl appImpl = new RebootAMEAppProccessImpl();
		// Restart recovery runs before the unfinished stop tasks are handled: stack creation is
		// retried first, then deletes, then starts.
		appImpl.retryCreatingStackWhenProcStart();
		appImpl.rebootDeleteStack();
		appImpl.rebootStartStack();
		
		//处理未完成的停止任务
		StackTaskManager.dealUnCompleteStopStackTasks();
		
		// Software init runs on a separate named thread, so a slow SoftwareImpl.init does not hold
		// up the config, provisioning and timer steps below. Its exceptions are only logged.
		new Thread("application_init") {
			public void run() {
				InitDeploymentTask.this.LOGGER.info("init software service");
				try {
					SoftwareImpl.init();
				}catch(Exception ex){
					InitDeploymentTask.this.LOGGER.error("init software service failed.", ex);
				}
			}
		}.start();
		// Throwable is caught as well, so even an Error from config init is logged and
		// provisioning and the timers after it still start.
		try {
			ConfigImpl.init();
		} catch (Exception e) {
			LOGGER.error("config init exception", e);
		} catch (Throwable e) {
			LOGGER.error("config init error", e);
		}
		AppTaskManagerImpl.startProvision();

		AppLogTaskManager.startTimer();
		AppHealthyCheckTaskManager.initPeriodHealthyCheckTask();
	}
}
