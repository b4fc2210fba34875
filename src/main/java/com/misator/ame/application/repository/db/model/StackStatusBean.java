package com.misator.ame.application.repository.db.model;

import java.io.Serializable;

/**
 * A row of stack_status: a stack ID (the key) and the stack's status.
 */
public class StackStatusBean implements Serializable {

	private static final long serialVersionUID = 4017253390126614387L;

	private String stackId;

	private String stackStatus;

	public String getStackId() {
		return stackId;
	}

	public void setStackId(String stackId) {
		this.stackId = stackId;
	}

	public String getStackStatus() {
		return stackStatus;
	}

	public void setStackStatus(String stackStatus) {
		this.stackStatus = stackStatus;
	}

}
