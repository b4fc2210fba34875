/*
 * Task center operation response that adds nothing to Response beyond its own serialization id.
 */
package com.misator.ame.vmadapter.business.model;

import com.misator.ame.common.response.Response;

/**
 * TaskCenterOperateResponse
 */
public class TaskCenterOperateResponse extends Response
{
	private static final long serialVersionUID = -741608758457549382L;
	
	public TaskCenterOperateResponse()
	{
		super();
	}
}
