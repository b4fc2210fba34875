/*
 * Serializable holder that pairs a stack ID with that stack's template body text. Neither field
 * has a default or any validation, so both stay null until their setters run.
 */
package com.misator.ame.application.repository.db.model;

import java.io.Serializable;

public class StackBodyBean implements Serializable {

	private static final long serialVersionUID = -8336346603044704869L;

	private String stackId;

	private String templateBody;

	public String getStackId() {
		return stackId;
	}

	public void setStackId(String stackId) {
		this.stackId = stackId;
	}

	public String getTemplateBody() {
		return templateBody;
	}

	public void setTemplateBody(String templateBody) {
		this.templateBody = templateBody;
	}

}
