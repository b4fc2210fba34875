/*
 * Stops one stack resource and then sets its status to "stoped" as a task run by the TaskImp
 * framework. routine does not throw on failure. Each failure path sets the failed flag and an
 * error code, and params where a StackException supplies them, on the StopTaskContext given at
 * construction, then returns. The status is updated only after stop succeeds.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.abstraction.app.itfc.ICloudResource;
import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.business.model.ResourceUpdateParamsInfo;
import com.misator.ame.common.exceptions.StackException;

import org.wcc.framework.business.util.thread.task.TaskImp;
import org.wcc.framework.log.AppLogger;

public class StopResourceTask extends TaskImp{
	private final AppLogger LOGGER = AppLogger.getInstance(StopResourceTask.class);
	private String stackResourceId;
	private ICloudResource resource;
	private StackEnvironment stackEnv;
	private StopTaskContext context;
	
	public StopResourceTask(String stackResourceId, ICloudResource resource,
			StackEnvironment stackEnv, StopTaskContext context){
		this.stackResourceId = stackResourceId;
		this.resource = resource;
		this.stackEnv = stackEnv;
		this.context = context;
	}
	
	protected void routine() throws InterruptedException
	{	
		// A null resource is recorded as failure 5100003 without calling stop.
		if (null == resource)
		{
			LOGGER.error("resource is null, stop process failed. stackEnv:{}", stackEnv);
			
			context.setStopFailed(true);
			context.setErrorCode(5100003);
			return;
		}
		
		LOGGER.debug("Begin to stop resource, resourceID = {}, resourceType = {}",
				new String[]{stackResourceId, resource.getType()});
		
		try{
			// A StackException keeps its own code and params in the context; any other exception
			// is recorded as 5100003 with no params.
			resource.stop(stackResourceId, stackEnv);
		}catch(StackException e){
			LOGGER.error("Stop stack resource failed, stackResourceType=" + resource.getType() + 
					", stackResourceID=" + stackResourceId, e);
			context.setStopFailed(true);
			context.setErrorCode(e.getErrorCode());
        	context.setParams(e.getParams());
			return;
		}catch(Exception e){
			LOGGER.error("Stop stack resource failed, stackResourceType={}, stackResourceID={}", 
					new String[]{resource.getType(), stackResourceId});
			context.setStopFailed(true);
			context.setErrorCode(5100003);
			return;
		}
		
		// Runs only after stop succeeded; only a StackException is caught here, and its code and
		// params go to the context.
		try{
			resource.updateResourceStatus(new ResourceUpdateParamsInfo(stackResourceId, "stoped", 
					-1, null, false));
		}catch(StackException e){
			LOGGER.error("Update stack resource status failed, stackResourceStatus=stoped, " +
					"stackResourceID=" + stackResourceId, e);
			context.setStopFailed(true);
			context.setErrorCode(e.getErrorCode());
        	context.setParams(e.getParams());
			return;
		}
		
		LOGGER.debug("End to stop resource, resourceID = {}, resourceType = {}",
				new String[]{stackResourceId, resource.getType()});
	}
}
