/*
 * Startup hook that delays the deployment module's real initialisation: init schedules one run of
 * InitDeploymentTask on a new Timer 60 seconds later and returns at once.
 */
package com.misator.ame.deployment;

import java.util.Timer;

import org.wcc.appServer.service.Initable;
import org.wcc.framework.log.AppLogger;

/**
 * 部署模块初始化接口实现类
 */
public class DeploymentInit implements Initable {

	private final AppLogger LOGGER= AppLogger.getInstance(DeploymentInit.class);

	private final long WAIT_TIME = 60 * 1000;
	@Override
	public void init(){
		LOGGER.info("Deployment init start");

		Timer timer = new Timer();
		timer.schedule(new InitDeploymentTask(), WAIT_TIME);
		
		LOGGER.info("Deployment init end");
	}

}
