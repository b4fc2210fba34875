/*
 * Carries a resource status update: the resource ID, new status, error code, string parameters and
 * a force flag. All of these are set once in the constructor, with getters but no setters.
 */
package com.misator.ame.common.business.model;

import java.io.Serializable;
import java.util.Arrays;

public class ResourceUpdateParamsInfo implements Serializable {
	private static final long serialVersionUID = 2893228944323391100L;
	
	private String resourceId = null;
	private String resourceStatus;
	private int errorCode;
	private String[] params;
	private boolean force;

	public ResourceUpdateParamsInfo(final String resourceId, final String resourceStatus,
			final int errorCode,final String[] params,final boolean force) {
		this.resourceId = resourceId;
		this.resourceStatus = resourceStatus;
		this.errorCode = errorCode;
		// The caller's array is stored as given and returned as is by getParams, so later changes
		// to it show through.
		this.params = params;
		this.force = force;
	}

	/**
	 * Only the resource ID is validated. Status, error code and params may hold anything,
	 * including null.
	 */
	public boolean check() {
        return resourceId != null && !resourceId.isEmpty();
    }

	public String getResourceId() {
		return resourceId;
	}

	public String getResourceStatus() {
		return resourceStatus;
	}

	
	public int getErrorCode() {
		return errorCode;
	}

	public String[] getParams() {
		return params;
	}

	public boolean isForce() {
		return force;
	}

	@Override
	public String toString() {
		// Labels the ID as phyID and leaves out the force flag; a null params array prints as
		// null.
		StringBuilder builder = new StringBuilder("ResourceUpdateParamsInfo [");
		builder.append("phyID=").append(resourceId);
		builder.append(", status=").append(resourceStatus);
		builder.append(", errorCode=").append(errorCode);
		builder.append(", params=").append(Arrays.toString(params));
		builder.append(" ]");
		return builder.toString();
	}
	

}
