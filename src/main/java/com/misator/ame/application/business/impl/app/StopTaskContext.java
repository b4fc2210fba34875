package com.misator.ame.application.business.impl.app;

/**
 * Outcome shared by the tasks that stop the resources of one level of a stack: whether any of them
 * failed, and the error code and message parameters of the last failure. The tasks run in parallel,
 * so every access is synchronized.
 */
public class StopTaskContext {
	private boolean stopFailed;
	private int errorCode;
	private String[] params;

	public synchronized boolean isStopFailed() {
		return stopFailed;
	}

	public synchronized void setStopFailed(boolean stopFailed) {
		this.stopFailed = stopFailed;
	}

	public synchronized int getErrorCode() {
		return errorCode;
	}

	public synchronized void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public synchronized String[] getParams() {
		return params;
	}

	public synchronized void setParams(String[] params) {
		this.params = params;
	}
}
