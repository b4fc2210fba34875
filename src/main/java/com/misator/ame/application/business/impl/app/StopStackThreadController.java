/*
 * Queues the background stop of one stack on a fixed pool shared by all instances. At most the
 * configured number of stacks are stopped at the same time, and further submissions wait in the
 * pool's queue. The constructor only captures the stack environment and the resources.
 * stopStackTask then submits a task that runs StopStackAsync.routine on a pool thread. If the
 * submission fails, the stack is marked STOP_FAILED with 5100003 here, because no StopStackAsync
 * will run to record an outcome.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.util.AppPropertyHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

public class StopStackThreadController {

	private final AppLogger LOGGER = AppLogger.getInstance(StopStackThreadController.class);

	/**
	 * All controllers share one fixed pool, sized by stack_stopping_max_num with a default of
	 * 10. StopStackImpl creates a new controller for every request.
	 */
	private static final ExecutorService stopStackExecutor = Executors.newFixedThreadPool(
			AppPropertyHelper.getAppIntProperties("stack_stopping_max_num", 10));

	private final StackDaoImpl STACK_DAO = (StackDaoImpl) DaoFactory.getDaoObject(StackDaoImpl.class);

	private String stackID;

	private List<Map<String, String>> resources;

	private StackEnvironment stackEnv;

	public StopStackThreadController(String threadName, List<Map<String, String>> resources, StackEnvironment stackEnv) {
		this.stackID = stackEnv.getStackId();
		this.resources = resources;
		this.stackEnv = stackEnv;
		LOGGER.debug("start stop stack, threadName : {}, stackID : {}", new Object[]{threadName, stackID});
		// An empty stack id is only logged; the fields are already set and the constructor still
		// completes, so nothing here prevents a later stopStackTask call.
		if (StringHelper.isNullOrEmpty(stackID)) {
			LOGGER.error("stop stack required parameter is null or empty, stackID : {}", stackID);
			return;
		}

	}

	public void stopStackTask() {
		// The class lock serializes submissions from every controller onto the shared executor.
		synchronized (StopStackThreadController.class) {
			try {
				stopStackExecutor.submit(new Callable<Exception>() {
					@Override
					public Exception call() {
						// Checked again on the pool thread, because the executor may have been
						// shut down after the task was queued; in that case the task does nothing.
						if (stopStackExecutor.isShutdown()) {
							LOGGER.error("stopStackExecutor is shutdown");
							return null;
						}

						try {
							// routine() is called directly instead of starting the StopStackAsync
							// as its own thread, so the pool thread performs the level-by-level
							// stop and writes the final status; any exception is only logged, and
							// the returned Future is never read.
							new StopStackAsync("StopStack[" + stackID + ']', resources, stackEnv).routine();
						} catch (Exception e1) {
							LOGGER.error("stop stack failed.", e1);
						}
						return null;
					}
				});
			} catch (RejectedExecutionException e) {
				// A rejected submission means no stop will run, so without this update the stack
				// would stay in STOP_IN_PROGRESS.
				LOGGER.error("stop stack submit task is rejected", e);
				updateStack(StackStatus.STOP_FAILED, 5100003);
			} catch (Exception e) {
				LOGGER.error("stop stack submit task is rejected", e);
				updateStack(StackStatus.STOP_FAILED, 5100003);
			}
		}
	}

	/**
	 * Title:updateStack Description:Update stack status and error code in DB
	 * 
	 * @param stackStatus
	 * @param code
	 */
	private void updateStack(StackStatus stackStatus, int code) {
		LOGGER.info("Enter updateStack, stackStatus : {}, errorCode : {}",
				new Object[]{stackStatus, Integer.valueOf(code)});
		try {
			// Only the stack id, status and error code are filled in; a DB error is logged and
			// swallowed, so the caller never sees a failure.
			StackInfo stackInfo = new StackInfo(null, null, stackEnv.getStackId(), null);
			stackInfo.setStackStatus(stackStatus);
			stackInfo.setStackStatusErrorCode(code);
			STACK_DAO.update(stackInfo, null, StackStatus.DELETE_IN_PROGRESS, true);
		} catch (DBOperatorException e) {
			LOGGER.error("UpdateStack in StartStackTask error, DB error, , try to ignore, stackID "
					+ stackEnv.getStackId(), e);
		}
		LOGGER.debug("Leave updateStack");

	}

}
