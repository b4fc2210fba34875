/*
 * Serves as the abstract base for background task workers: each instance wraps one TaskBean and
 * uses a task DAO and a stack DAO to persist progress. Subclasses run the task and call these
 * helpers to move the task's status, update or delete the stack record the task points at, or, on
 * a failure that is not retried, mark the stack failed, record an app log and remove the task row.
 * Database errors are logged and rethrown as AMEException carrying a numeric code string.
 */
package com.misator.ame.application.business.impl.task;

import com.misator.ame.application.business.constants.TaskStatus;
import com.misator.ame.application.business.impl.applog.RecordAppLevelLog;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.application.repository.TaskDaoImpl;
import com.misator.ame.application.repository.db.model.TaskBean;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.types.AppOpType;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.annotation.Transactional;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

public abstract class TaskProcessor implements Runnable{
	private final AppLogger LOGGER = AppLogger.getInstance(TaskProcessor.class);
	/**
	 * Both DAOs are fetched from DaoFactory once per processor instance, when the object is built.
	 */
	protected TaskDaoImpl taskDao = (TaskDaoImpl) DaoFactory.getDaoObject(TaskDaoImpl.class);
	protected TaskBean task;
	protected StackDaoImpl instanceDao = (StackDaoImpl) DaoFactory.getDaoObject(StackDaoImpl.class);

	public TaskProcessor(TaskBean task)
	{
		this.task = task;
	}

	/**
	 * Writes the new status to the in-memory bean and to the task row keyed by task ID, along with
	 * the current UTC time and the bean's deal count. A DAO exception and a -1 result both end in
	 * the same AMEException.
	 */
	protected void transferTaskStaus(TaskStatus status)
	{
		LOGGER.debug("transferTaskStatus, task:{}",task);
		task.setStatus(status);
		task.setModifyTime(DateTimeHelper.getCurrentUTCTime());
		Map<String, Object> attr = new HashMap<String, Object>();
		attr.put("status", status.toString());
		attr.put("modifytime", DateTimeHelper.getCurrentUTCTime());
		attr.put("dealcount", task.getDealCount());
		int resCode = -1;
		try
		{
			resCode = taskDao.update(task.getTaskID(), attr);
		}
		catch (Exception e)
		{
			LOGGER.error("transferTaskStaus failed.", e);
			throw new AMEException(String.valueOf(5100007));
		}

		// -1 means the update had no effect in the database
		if (-1 == resCode)
		{
			LOGGER.error("ransferTaskStaus failed: DBConstant.INVALID_DB_EFFECTS == resCode");
			throw new AMEException(String.valueOf(5100007));
		}
		LOGGER.debug("TaskProcessor.transferTaskStaus sucess");
	}

	/**
	 * Removes only the task row and leaves the stack record as it is. Only DBOperatorException is
	 * wrapped, so other runtime errors from delete reach the caller unchanged.
	 */
	@Transactional
	protected void destroyTask()
	{
		try {
			taskDao.delete(task.getTaskID());
		} catch (DBOperatorException e) {
			LOGGER.error("AppLogManager.updateAppLog() error",e);
			throw new AMEException(String.valueOf(5100007));
		}
		LOGGER.debug("TaskProcessor.destroyTask sucess");
	}


	/**
	 * Runs when a task will not be retried, and the concrete class picks the failed state. A
	 * DeployInstanceProcessor marks the stack REPAIR_FAILED for REPAIR_APP and CREATE_FAILED
	 * otherwise, and stamps the end time. Any other processor marks it DELETE_FAILED without a
	 * time. Error messages go to the app log only when recordAppLog did not return -1. The task
	 * row is deleted last, so if the stack update throws, the task row remains.
	 */
	@Transactional
	protected void exceptionHandling(Map<String, String> errMessageMap, AppOpType opType)
	{
		LOGGER.debug("TaskProcessor. no retry: subscribe or unsubscribe failed. remove task. errMessageMap={}",errMessageMap);

		long logIndex;
		if (this instanceof DeployInstanceProcessor) {
			logIndex = RecordAppLevelLog.recordAppLog(task.getStackID().toString(), task.getLoginUserID(), opType);

			updateInstance(null, AppOpType.REPAIR_APP.equals(opType) ? StackStatus.REPAIR_FAILED : StackStatus.CREATE_FAILED,
					null, errMessageMap, true);
			if (logIndex != -1) {
				RecordAppLevelLog.updateExceptionAppLog(task.getStackID(), errMessageMap);
			}
		} else {
			logIndex = RecordAppLevelLog.recordAppLog(task.getStackID().toString(), task.getLoginUserID(), opType);

			updateInstance(null, StackStatus.DELETE_FAILED, null, errMessageMap, false);
			if (logIndex != -1) {
				RecordAppLevelLog.updateExceptionAppLog(task.getStackID(), errMessageMap);
			}
		}

		try {
			taskDao.delete(task.getTaskID());
		} catch (DBOperatorException e) {
			LOGGER.error("AppLogManager.updateAppLog() error.", e);
			throw new AMEException(String.valueOf(5100007));
		}

		LOGGER.debug("TaskProcessor. task removed");
	}

	/**
	 * Loads the stack by the task's own stack ID, not by the stackID argument, which is written
	 * only as a replacement value when non-empty. A null status or percent leaves that field
	 * unchanged: updateInstance(null, DELETE_FAILED, null, m, false) changes only the status. A
	 * missing stack record returns after a warning, without an exception.
	 */
	public void updateInstance(String stackID, StackStatus status, String stackCreatePercent, Map<String, String> errMessage, boolean updateEndTimeFlag)
	{
		StackInfo serviceInstance = null;
		try {
			serviceInstance = instanceDao.selectByStackID(task.getStackID());
		}
		catch (Exception e)
		{
			LOGGER.error("updateInstance error.", e);
			throw new AMEException("4840002");
		}

		if (null == serviceInstance)
		{
			LOGGER.warn("TaskProcessor. instanceDao.describeInstanceById is null {}", task.getStackID());
			return;
		}

		if (null != stackID && !stackID.isEmpty() )
		{
			serviceInstance.setStackID(stackID);
		}

		if (null != status)
		{
			serviceInstance.setStackStatus(status);
		}

		if (null != stackCreatePercent )
		{
			serviceInstance.setStackCreatePercent(stackCreatePercent);
		}

		if (updateEndTimeFlag)
		{
			serviceInstance.setCreationEndTime(DateTimeHelper.getCurrentUTCTime());
		}


		try {
			instanceDao.update(serviceInstance, null, null, false);
		}
		catch (Exception e)
		{
			LOGGER.error("updateInstance error.", e);
			throw new AMEException("4840002");
		}

		LOGGER.debug("TaskProcessor.updateInstance sucess");
	}
	@Transactional
	protected void deleteInstance()
	{
		try {
			instanceDao.delete(task.getStackID());
		}
		catch (Exception e)
		{
			LOGGER.error("deleteInstance errir.", e);
			throw new AMEException("4840002");
		}
		LOGGER.debug("TaskProcessor.deleteInstance sucess");
	}

	/**
	 * 用错误码来设置错误消息内容
	 */
	protected Map<String, String> setErrMessageByErrCode(String errorCode) {
		// Returns null for a null, empty or "0" code, and a map with zh_CN and en_US texts for
		// "4820005". Any other code gives an empty map, so callers must handle both null and empty
		// results.
		Map<String, String> errMessageMap = new HashMap<>();
		if (StringUtils.isEmpty(errorCode)) {
			LOGGER.debug("TaskProcessor.setErrMessageByErrCode: the errorCode isEmpty. ");
			return null;
		}

		if (errorCode.equals("0")) {
			LOGGER.debug("TaskProcessor.setErrMessageByErrCode: the errorCode is 0. ");
			return null;
		}

		if (errorCode.equals("4820005")) {
			errMessageMap.put("zh_CN", "系统异常。");
			errMessageMap.put("en_US", "System error.");
		}

		return errMessageMap;

	}
}
