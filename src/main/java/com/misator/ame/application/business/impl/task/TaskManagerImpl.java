/*
 * Wraps a remote task-center service to create, register and close subtasks for starting or
 * stopping stacks, and carries out each start or stop through ApplicationServiceCore. The batch
 * entry point hands the stack list to taskExecute, which filters the stacks with isStackCanOpt,
 * applies and registers one subtask per eligible stack, and then closes subtask application on the
 * parent task. The caller then stops or starts each stack that got a subtask, and start and stop
 * failures are written back to the task center through isUpdateTaskStatus. Before a stop, each
 * stack's current status is saved through the stack status DAO, and a later start only considers
 * stacks whose id appears in those saved rows. All remote calls go through one static service
 * reference that is resolved when the class loads.
 */
package com.misator.ame.application.business.impl.task;

import com.misator.ame.application.business.impl.app.ApplicationServiceCore;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.application.repository.StackStatusDaoImpl;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.request.StartStackRequest;
import com.misator.ame.deployment.itfc.stack.model.request.StopStackRequest;
import com.misator.ame.deployment.itfc.stack.model.response.StartStackResponse;
import com.misator.ame.deployment.itfc.stack.model.response.StopStackResponse;
import com.misator.ame.deployment.itfc.stack.model.types.AmeEventType;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.taskcenter.common.InnerModule;
import com.huawei.goku.taskcenter.common.LanguageType;
import com.huawei.goku.taskcenter.common.MultiLanguageStrings;
import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;
import com.huawei.goku.taskcenter.model.TaskCenterTaskInfo;
import com.huawei.goku.taskcenter.model.request.TCApplySubTaskRequest;
import com.huawei.goku.taskcenter.model.request.TCRegisterBookerRequest;
import com.huawei.goku.taskcenter.model.request.TCRegisterTaskRequest;
import com.huawei.goku.taskcenter.service.ITaskCenterService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

public class TaskManagerImpl {
	
	private static final AppLogger LOGGER = AppLogger.getInstance(TaskManagerImpl.class);
	
	/**
	 * Holds the saved pre-stop statuses: rows are read by stack id, deleted and batch-inserted
	 * during a stop, and read in full by taskExecute to decide which stacks may be started.
	 */
	private final StackStatusDaoImpl STACK_STATUS_DAO = (StackStatusDaoImpl) DaoFactory.getDaoObject(StackStatusDaoImpl.class);
	
	/**
	 * Used only to look up a stack's name when building its task registration.
	 */
	private final StackDaoImpl STACK_DAO = (StackDaoImpl) DaoFactory.getDaoObject(StackDaoImpl.class);
	
	/**
	 * Resolved once at class load, and null when the lookup throws; taskExecute turns a null here
	 * into StackException 5100003.
	 */
	private static ITaskCenterService taskCenterService = initialTaskCenterService();
	
	
	/**
	 * Assigns the static field and also returns it, so the field initializer stores the same value
	 * again; a failed lookup is logged without the exception and yields null.
	 */
	private static ITaskCenterService initialTaskCenterService(){
		try {
			taskCenterService = RemoteInstFactory.getTaskCenterService();
		} catch (Exception e) {
			LOGGER.error("RemoteInstFactory.getTaskCenterService() error.");
			return null;
		}

		return taskCenterService;
	}

	
	/**
	 * Rejects an empty userId with code 5100003 before any remote call, and maps
	 * ResourceOperationException from the task center to code 5103101; the returned id is whatever
	 * the task center assigns.
	 */
	public long applySubTask(long taskId, String userId) throws StackException{

		LOGGER.debug("Enter applySubTask , taskId is : {}, userId is :{}", new Object[] { taskId, userId });
		long subTaskId=-1;
		if (StringUtils.isEmpty(userId)) {
			LOGGER.error("applySubTask failed, userId is invalid.");
			throw new StackException(5100003);
		}

		TCApplySubTaskRequest applySubTaskRequest = new TCApplySubTaskRequest(userId, taskId);
		try {
			subTaskId=taskCenterService.applySubTask(applySubTaskRequest);
			
		} catch (ResourceOperationException e) {
			LOGGER.error("applySubTask failed, ResourceOperationException is :{}", e);
			throw new StackException(5103101);
		}
		LOGGER.debug("Leave applySubTask , subTaskId is : {}",subTaskId);
		return subTaskId;
	}
	
	/**
	 * Applies a subtask exactly as applySubTask does, then registers it under the event type's
	 * value in category "AME.APP" with no stack, callback query turned off, and registers a booker
	 * only when isNeedBooker is true; registration failures become code 5103102.
	 */
	public long submitSubtask(long taskId, String userId,AmeEventType eventType,boolean isNeedBooker) throws StackException{
		LOGGER.debug("Enter submitSubtask , taskId is : {}, userId is :{}", new Object[] { taskId, userId });
		long subTaskId=-1;
		if (StringUtils.isEmpty(userId)) {
			LOGGER.error("submitSubtask failed, userId is invalid.");
			throw new StackException(5100003);
		}

		TCApplySubTaskRequest applySubTaskRequest = new TCApplySubTaskRequest(userId, taskId);
		try {
			subTaskId=taskCenterService.applySubTask(applySubTaskRequest);
			
		} catch (ResourceOperationException e) {
			LOGGER.error("submitSubtask failed, ResourceOperationException is :{}", e);
			throw new StackException(5103101);
		}
		TCRegisterTaskRequest registerTaskRequest = new TCRegisterTaskRequest(InnerModule.AME,
				subTaskId, eventType.getValue(), "AME.APP",null);
		registerTaskRequest.setNeedCallbackQuery(false);
		TCRegisterBookerRequest registerBookerRequest = new TCRegisterBookerRequest(InnerModule.AME,
				eventType.getValue());
		
		try {
			taskCenterService.registerTask(registerTaskRequest);
			if(isNeedBooker){
				taskCenterService.registerBooker(registerBookerRequest);
			}
		} catch (ResourceOperationException e) {
			LOGGER.error("submitSubtask failed, ResourceOperationException is :{}",e);
			throw new StackException(5103102);
		}
		
		LOGGER.debug("Leave submitSubtask , subTaskId is : {}",subTaskId);
		return subTaskId;
	}
	
	/**
	 * Returns a map with "ErrorCode" and "stackNum". An empty userID or list gives 5100001 and 0,
	 * and a StackException from taskExecute gives its code and 0. For example, STOP_APP with three
	 * stacks, one of them STOPED, gives taskExecute two subtasks, stops both, and returns
	 * ErrorCode 0 and stackNum 2.
	 */
	public Map<String,Integer> submitStopOrStartAllStacksTask(long taskID,String userID, List<Map<String, Object>> stackStatusLst,AmeEventType optType){
		LOGGER.debug("Enter submitStopOrStartAllStacksTask, taskID = {}, userID is {}, stackStatusLst is : {}, optType is :{}",
				new Object[] { taskID, userID, stackStatusLst, optType });
		Map<String,Integer> result=new HashMap<String, Integer>();
		if (StringHelper.isNullOrEmpty(userID) || StringHelper.isNullOrEmpty(stackStatusLst)) {
			LOGGER.error("Missing requeired params ");
			result.put("ErrorCode", 5100001);
			result.put("stackNum",0);
			return result;
		}

		TCApplySubTaskRequest applySubTaskRequest = new TCApplySubTaskRequest(userID, taskID);
		Map<String, Long> stackTask = null;
		try {
			stackTask = taskExecute(applySubTaskRequest, stackStatusLst, optType);
		} catch (StackException e) {
			result.put("ErrorCode", e.getErrorCode());
			result.put("stackNum", 0);
			return result;
		}

		List<Map<String, Object>> stackStatusBeforStop = new ArrayList<Map<String,Object>>();
		Map<String,Object> aStackStatusBeforStop = null;
		String stackID = null;
		String stackStatus = null;
		// Walks the original list a second time and acts only on stacks that taskExecute gave a
		// subtask, looking each subtask id up by stack id.
		for(Map<String, Object> aStack : stackStatusLst){
			stackID = (String)aStack.get("stackid");
			if(!stackTask.containsKey(stackID)){
				continue;
			}
			stackStatus = (String)aStack.get("stackstatus");
			// The status recorded here is the one the caller passed in, so a later start can tell
			// which stacks this stop covered.
			if(AmeEventType.STOP_APP.equals(optType)){
				aStackStatusBeforStop = new HashMap<String, Object>();
				aStackStatusBeforStop.put("stackid", stackID);
				aStackStatusBeforStop.put("stackstatus", stackStatus);
				stackStatusBeforStop.add(aStackStatusBeforStop);
				
				// Deleting any existing row first leaves a single saved row per stack once the
				// batch insert below runs.
				String stackStatusInStatckStatusTable = STACK_STATUS_DAO.select(stackID);
				if(null != stackStatusInStatckStatusTable){
					STACK_STATUS_DAO.delete(stackID);
				}
				
				// The int returned by stopStackTask and startStackTask is not used; their outcome
				// reaches the task center through isUpdateTaskStatus.
				stopStackTask(stackTask.get(stackID), stackID, userID, stackStatus);
			}else{
				startStackTask(stackTask.get(stackID), stackID, userID, stackStatus);
			}	
		}
		
		// The saved statuses are inserted only after every stop has been issued; an insert result
		// of -1 is logged as a warning and the method still reports success.
		if(AmeEventType.STOP_APP.equals(optType)){
			int insertResult = STACK_STATUS_DAO.insertBatch(stackStatusBeforStop);
			if(-1 == insertResult){
				LOGGER.warn("insert stackstatus into database error, stackStatusBeforStop is : {}",stackStatusBeforStop);
			}
		}
		
		// Logged before ErrorCode and stackNum are put, so this entry shows an empty map.
		LOGGER.debug("Leave submitStopOrStartAllStacksTask, result is : {}",result);
		result.put("ErrorCode",0);
		result.put("stackNum",stackTask.size());
		return result;
	}
	
	/**
	 * For START_APP it loads every saved status row, and a null result aborts with 5100003. For
	 * each non-null stack that passes isStackCanOpt, it applies a subtask under the shared
	 * request, which carries the same user and parent, then registers the task and booker for it.
	 * Any failure ends the whole loop with a StackException: 5103101 for apply, 5103102 for
	 * registration, and 5100003 for other exceptions.
	 */
	private Map<String, Long> taskExecute(TCApplySubTaskRequest applySubTaskRequest,List<Map<String, Object>> stackStatusLst,AmeEventType optType) throws StackException {

		LOGGER.debug("Enter taskExecute, stackStatusLst is : {}", stackStatusLst);
		if(null == taskCenterService){
			LOGGER.error("RemoteInstFactory.getTaskCenterService() error.");
			throw new StackException(5100003);
		}
		List<Map<String, Object>> stackTargetStatus = null;
		if(AmeEventType.START_APP.equals(optType)){
			stackTargetStatus = STACK_STATUS_DAO.selectAll();//query stack status before start 
			if(null == stackTargetStatus){
				LOGGER.error("STACK_STATUS_DAO.selectAll() return null. ");
				throw new StackException(5100003);
			}
		}
		long subTaskId=0;
		String stackID = null;
		String stackStatus = null;
		Map<String, Long> stackTask = new HashMap<String, Long>();
		for(Map<String, Object> aStack : stackStatusLst){
			if(aStack==null){
				continue;
			}
			stackID = (String)aStack.get("stackid");
			stackStatus = (String)aStack.get("stackstatus");
			if(!isStackCanOpt(stackID, stackStatus, stackTargetStatus, optType)){
				continue;
			}

			try {
				subTaskId=taskCenterService.applySubTask(applySubTaskRequest);
			} catch (ResourceOperationException e) {
				LOGGER.error("ApplySubTask error ",e);
				throw new StackException(5103101);
			} catch (Exception e) {
				LOGGER.error("RPC remote call error, call applySubTask failed",e);
				throw new StackException(5100003);
			}
			try {
				taskCenterService.registerTask(getRegisterTaskRequest(subTaskId, optType,applySubTaskRequest.getUserId(),stackID));
				taskCenterService.registerBooker(getRegisterBookerRequest(optType, stackID));
			} catch (ResourceOperationException e) {
				LOGGER.error("RegisterTask or registerBooker error",e);
				throw new StackException(5103102);
			} catch (Exception e) {
				LOGGER.error("RPC remote call error, call registerTask or registerBooker failed",e);
				throw new StackException(5100003);
			}
			stackTask.put(stackID, subTaskId);	
		}
	
		// When no stack was eligible, the parent task itself is marked successful (error code 0)
		// and subTaskApplyOver is not called, so the caller reports stackNum 0.
		if(stackTask.isEmpty()){
			isUpdateTaskStatus(applySubTaskRequest.getParentTaskId(),0,null);
			LOGGER.debug("No stack need to start or stop.");
			return stackTask;
		}
		
		// Tells the task center that no further subtasks will be applied under this parent.
		subTaskApplyOver(applySubTaskRequest.getParentTaskId());
		LOGGER.debug("Leave taskExecute, stackTask is : {}", stackTask);
		return stackTask;
	}
	
	/**
	 * STOP_APP excludes STOPED and the three failed statuses CREATE_FAILED, DELETE_FAILED and
	 * START_FAILED; in-progress statuses pass here and are handled in stopStackTask. START_APP
	 * excludes the listed statuses and any stack whose id is not in the saved rows. Any other
	 * optType returns true. For example, START_APP with status STOPED and the id present in a
	 * saved row returns true.
	 */
	private boolean isStackCanOpt(String stackID,String stackStatus,List<Map<String, Object>> stackTargetStatus ,AmeEventType optType){
		if(AmeEventType.STOP_APP.equals(optType)){
			if (StackStatus.STOPED.getValue().equals(stackStatus)
					|| StackStatus.CREATE_FAILED.getValue().equals(stackStatus)
					|| StackStatus.DELETE_FAILED.getValue().equals(stackStatus)
					|| StackStatus.START_FAILED.getValue().equals(stackStatus)) {
				return false;
			}
		}else if(AmeEventType.START_APP.equals(optType)){
			if (StackStatus.RUNNING.getValue().equals(stackStatus)
					||StackStatus.DELETE_IN_PROGRESS.getValue().equals(stackStatus)
					||StackStatus.CREATE_IN_PROGRESS.getValue().equals(stackStatus)
					||StackStatus.CREATE_FAILED.getValue().equals(stackStatus)
					||StackStatus.DELETE_FAILED.getValue().equals(stackStatus)
					||StackStatus.STOP_FAILED.getValue().equals(stackStatus)
					||(!this.isStackInTargetStatus(stackID, stackTargetStatus))) {
				return false;
			}
		}
		
		return true;
	}
	/**
	 * STOP_IN_PROGRESS marks the subtask failed with 5102201. Otherwise it calls startStack: a
	 * null response records 5100003, result 0 records nothing here, and any other result is
	 * recorded with its own code and params. It returns 0 on every path, and a failed status
	 * update is only logged.
	 */
	private int startStackTask(long taskId,String stackId,String userId,String stackStatus){

		LOGGER.debug("Enter startStackTask, taskId is :{}, stackId is :{}, stackStatus is :{}",
				new Object[] { taskId, stackId, stackStatus });
		StartStackRequest startStackRequest = null;
		StartStackResponse startStackResponse = null;
		
		if (StackStatus.STOP_IN_PROGRESS.getValue().equals(stackStatus)) {
			// update the status of the task, because the stack status is STOP_IN_PROGRESS, can not start stack
			if (isUpdateTaskStatus(taskId, 5102201, null)) {
				return 0;
			}

			// The -1 here is a fixed value passed to the log, not a status that was read.
			LOGGER.error("UpdateTaskStatus failed, task status is :{}", -1);
			return 0;
		} else if (StackStatus.START_IN_PROGRESS.getValue().equals(stackStatus)) {
			/**
			 * The stack is already starting, so there is no need to
			 * prompt or to update the task status.
			 */
			return 0;
		}
		
		startStackRequest = new StartStackRequest(userId, null, stackId);
		startStackResponse = new ApplicationServiceCore().startStack(startStackRequest);
		if (null == startStackResponse) {
			LOGGER.error("startStackResponse is null");

			// update the status of the task, because internal error
			if (isUpdateTaskStatus(taskId, 5100003, null)) {
				return 0;
			}
			
			LOGGER.error("UpdateTaskStatus failed, task status is failed.");
		} else if (0 == startStackResponse.getResult()) {
			return 0;
		} else {
			LOGGER.error("startStack failed, startStackResponse is :{}", startStackResponse);
			// update the status of the task, because AME interface return is not succeed
			if (isUpdateTaskStatus(taskId, startStackResponse.getResult(), startStackResponse.getParams())) {
				return 0;
			}
			
			LOGGER.error("UpdateTaskStatus failed, task status is failed.");
		}
		
		return 0;
	}
	
	/**
	 * CREATE_IN_PROGRESS, DELETE_IN_PROGRESS and START_IN_PROGRESS mark the subtask failed with
	 * 5102603, and STOP_IN_PROGRESS leaves it untouched. Otherwise it calls stopStack and records
	 * a null response as 5100003, or a nonzero result with its code and params. It returns 0 on
	 * every path.
	 */
	private int stopStackTask(long taskId,String stackId,String userId,String stackStatus){

		LOGGER.debug("Enter stopStackTask, taskId is :{}, stackId is : {}, stackStatus is :{}",
				new Object[] { taskId, stackId, stackStatus });
		StopStackRequest stopStackRequest = null;
		StopStackResponse stopStackResponse = null;
		
		if (StackStatus.CREATE_IN_PROGRESS.getValue().equals(stackStatus)
				|| StackStatus.DELETE_IN_PROGRESS.getValue().equals(stackStatus)
				|| StackStatus.START_IN_PROGRESS.getValue().equals(stackStatus)) {
			 
			if (isUpdateTaskStatus(taskId, 5102603, null)) {
				return 0;
			}
			LOGGER.error("UpdateTaskStatus failed, task status is failed");
			return 0;
		}else if(StackStatus.STOP_IN_PROGRESS.getValue().equals(stackStatus)){
			/**
			 * The stack is already stopping, so there is no need to
			 * prompt or to update the task status.
			 */	
			return 0;
		}
		
		stopStackRequest = new StopStackRequest(userId, null, stackId);
		stopStackResponse = new ApplicationServiceCore().stopStack(stopStackRequest);
		if (null == stopStackResponse) {
			LOGGER.error("stopStackResponse is null");
			// update the status of the task, because internal error
			if (isUpdateTaskStatus(taskId, 5100003, null)) {
				return 0;
			}
			LOGGER.error("UpdateTaskStatus failed, task status is failed");
		} else if (0 == stopStackResponse.getResult()) {
			return 0;
		} else {
			LOGGER.error("stopStack failed, stopStackResponse is :{}", stopStackResponse);
			// update the status of the task, because AME interface return is not succeed
			if (isUpdateTaskStatus(taskId, stopStackResponse.getResult(), stopStackResponse.getParams())) {
				return 0;
			}
			LOGGER.error("UpdateTaskStatus failed, task status is failed");
		}

		return 0;
	}
	
	/**
	 * Builds a booker for the START_APP or STOP_APP event value and returns null for any other
	 * type; the returned request carries only the module and event value.
	 */
	private TCRegisterBookerRequest getRegisterBookerRequest(AmeEventType optType,String stackId) {

		LOGGER.debug("Enter getRegisterBookerRequest, optType is : {}", optType);

		TCRegisterBookerRequest registerBookerRequest = null;
		switch (optType) {
		case START_APP:
			registerBookerRequest = new TCRegisterBookerRequest(InnerModule.AME, AmeEventType.START_APP.getValue());
			break;
		case STOP_APP:
			registerBookerRequest = new TCRegisterBookerRequest(InnerModule.AME, AmeEventType.STOP_APP.getValue());
			break;
		default:
			LOGGER.error("not define the operation ,opration is :{}", optType);
			return null;
		}
		
		Map<String, Object> appData = new HashMap<String, Object>();
		appData.put("stackId", stackId);

		LOGGER.debug("Leave getRegisterBookerRequest, registerBookerRequest is : {}", registerBookerRequest);
		return registerBookerRequest;

	}
	
	/**
	 * Looks up the stack name, which stays null when no stack row exists, and registers the task
	 * under the event value in category "AME.APP" with the stack id and name. It attaches stackId
	 * and userId as app data, and returns null for any type other than START_APP or STOP_APP.
	 */
	private TCRegisterTaskRequest getRegisterTaskRequest(long taskId, AmeEventType optType,String userId,String stackId) {

		LOGGER.debug("Enter getRegisterTaskRequest, stackStatusLst =");
		TCRegisterTaskRequest registerTaskRequest = null;
		StackInfo stackInfo = STACK_DAO.selectByStackID(stackId);
		String stackName = null;
		if(null != stackInfo){
			stackName = stackInfo.getStackName();
		}
		switch (optType) {
		case START_APP:
			registerTaskRequest = new TCRegisterTaskRequest(InnerModule.AME, taskId,
					AmeEventType.START_APP.getValue(), "AME.APP",stackId,stackName);
			break;
		case STOP_APP:
			registerTaskRequest = new TCRegisterTaskRequest(InnerModule.AME, taskId,
					AmeEventType.STOP_APP.getValue(), "AME.APP",stackId,stackName);
			break;
		default:
			LOGGER.error("not define the operation ,opration is :{}", optType);
			return null;
		}
		
		Map<String, Object> appData = new HashMap<String, Object>();
		appData.put("stackId", stackId);
		appData.put("userId", userId);
		registerTaskRequest.setAppData(appData);

		LOGGER.debug("Leave getRegisterTaskRequest, registerTaskRequest = {}", registerTaskRequest);
		return registerTaskRequest;

	}
	
	/**
	 * Serves both individual subtasks and, in taskExecute, the parent task. Error code 0 sets
	 * SUCCESS. Any other code takes zh_CN and en_US messages from ErrorMsgHelper with params
	 * filled in, and stores them with the code as text and FAILED; for example, 5102201 gives
	 * errorCode "5102201". It returns false only when updateTask throws
	 * ResourceOperationException.
	 */
	public boolean isUpdateTaskStatus(long taskId, int errorCode, String[] params) {

		LOGGER.debug("Enter isUpdateTaskStatus , taskId is : {}, errorCode is : {}, params is : {}",
				new Object[] { taskId, errorCode, params });

		TaskCenterTaskInfo taskInfo = new TaskCenterTaskInfo();
		taskInfo.setTaskId(taskId);
		if (0 == errorCode) {
			taskInfo.setStatus(TaskCenterTaskStatus.SUCCESS);
		} else {
			Map<String, String> failReason = ErrorMsgHelper.getErrorMsg(errorCode, params);
			MultiLanguageStrings taskFailReason = new MultiLanguageStrings();
			taskFailReason.setString(LanguageType.ZH_CN, failReason.get("zh_CN"));
			taskFailReason.setString(LanguageType.EN_US, failReason.get("en_US"));
			taskInfo.setFailReason(taskFailReason);
			taskInfo.setErrorCode(String.valueOf(errorCode));
			taskInfo.setStatus(TaskCenterTaskStatus.FAILED);
		}

		try {
			taskCenterService.updateTask(taskInfo);

			return true;
		} catch (ResourceOperationException e) {
			LOGGER.error("error ResourceOperationException", e);
			return false;
		}
	}
	
	/**
	 * A null or empty list gives false. Otherwise containsValue compares the id against every
	 * value in a row, not only its stackid entry, so a match in any column counts.
	 */
	private boolean isStackInTargetStatus(String stackID, List<Map<String, Object>> stackTargetStatusLst){
		LOGGER.debug("Enter isStackStatusEquals2TargetStatus(), stackID is :{}, stackTargetStatusLst is :{}",
				new Object[] { stackID, stackTargetStatusLst });
		if(null == stackTargetStatusLst || stackTargetStatusLst.isEmpty()){
			return false;
		}else{
			for(Map<String, Object> aStackTargetStatus : stackTargetStatusLst){
				if(aStackTargetStatus.containsValue(stackID)){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Marks the parent task as complete for subtask application. ResourceOperationException
	 * becomes 5103104 and any other exception becomes 5100003.
	 */
	public void subTaskApplyOver(long parentTaskId) throws StackException {
		try {			
			taskCenterService.subTaskApplyOver(parentTaskId, null);
		} catch (ResourceOperationException e) {
			LOGGER.error("subTaskApplyOver error", e);
			throw new StackException(5103104);
		}catch(Exception e){
			LOGGER.error("RPC remote call error, call subTaskApplyOver failed",e);
			throw new StackException(5100003);
		}
	}
}
