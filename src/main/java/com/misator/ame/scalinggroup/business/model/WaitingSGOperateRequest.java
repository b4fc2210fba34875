/*
 * Carries the parameters of a wait on a scaling group operation: the group's physical ID, the
 * status that means success, the status that means failure, the operation name, the overall
 * timeout and the polling interval. Instances are made through the nested Builder. It takes the
 * user ID, user role, physical ID and operation type up front and the rest through chained
 * setters, and build copies its values into a new request. Setters on the built object can change
 * any field afterwards, and toString appends all of them to the base request's text.
 */
package com.misator.ame.scalinggroup.business.model;

import com.misator.ame.common.request.Request;

/**
 * 
 * <p>功能描述：等待伸缩组操作完成的请求</p>
 */
public class WaitingSGOperateRequest extends Request {

	/**
	 * 序列号ID
	 */
	private static final long serialVersionUID = 8481432404944590054L;

	/**
	 * ID of the scaling group whose status is polled.
	 */
	private String physicalID;

	/**
	 * Status value that ends the wait as a success.
	 */
	private String targetStatus;

	/**
	 * Status value that ends the wait as a failure.
	 */
	private String failTargetStatus;
	
	/**
	 * 操作类型，如 stop、start
	 */
	private String operateType;

	/**
	 * 操作过程timeout
	 */
	private int maxTime;

	/**
	 * 轮询频率
	 */
	private int eachTime;

	/**
	 * Builder also extends Request and calls its constructor, but build reads the builder's own
	 * userID and userRole fields, not anything from the base request.
	 */
	public static class Builder extends Request {
		private static final long serialVersionUID = -6259576117299964206L;

		private String physicalID;

		private String targetStatus;

		private String failTargetStatus;

		private int maxTime;

		private int eachTime;

		private String operateType;

		private String userID;

		private String userRole;

		/**
		 * targetStatus, failTargetStatus, maxTime and eachTime are optional. Left unset, they stay
		 * null or 0; for example, maxTime stays 0.
		 */
		public Builder(String userID, String userRole, String physicalID, String operateType) {
			super(userID, userRole);
			this.userID = userID;
			this.userRole = userRole;
			this.physicalID = physicalID;
			this.operateType = operateType;
		}

		public Builder targetStatus(String targetStatus) {
			this.targetStatus = targetStatus;
			return this;
		}

		public Builder failTargetStatus(String failTargetStatus) {
			this.failTargetStatus = failTargetStatus;
			return this;
		}

		public Builder maxTime(int maxTime) {
			this.maxTime = maxTime;
			return this;
		}

		public Builder eachTime(int eachTime) {
			this.eachTime = eachTime;
			return this;
		}

		/**
		 * Each call makes a new request from the builder's current values, so one builder can
		 * produce several requests.
		 */
		public WaitingSGOperateRequest build() {
			return new WaitingSGOperateRequest(this);
		}

	}

	/**
	 * Public, so a request can also be made from a Builder directly; the builder is read once and
	 * not kept.
	 */
	public WaitingSGOperateRequest(Builder builder) {
		super(builder.userID, builder.userRole);
		this.physicalID = builder.physicalID;
		this.targetStatus = builder.targetStatus;
		this.failTargetStatus = builder.failTargetStatus;
		this.operateType = builder.operateType;

		this.maxTime = builder.maxTime;
		this.eachTime = builder.eachTime;
	}

	/**
	 * @return the physicalID
	 */
	public String getPhysicalID() {
		return physicalID;
	}

	/**
	 * @param physicalID the physicalID to set
	 */
	public void setPhysicalID(String physicalID) {
		this.physicalID = physicalID;
	}

	/**
	 * @return the targetStatus
	 */
	public String getTargetStatus() {
		return targetStatus;
	}

	/**
	 * @param targetStatus the targetStatus to set
	 */
	public void setTargetStatus(String targetStatus) {
		this.targetStatus = targetStatus;
	}

	/**
	 * @return the failTargetStatus
	 */
	public String getFailTargetStatus() {
		return failTargetStatus;
	}

	/**
	 * @param failTargetStatus the failTargetStatus to set
	 */
	public void setFailTargetStatus(String failTargetStatus) {
		this.failTargetStatus = failTargetStatus;
	}

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	public int getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(int maxTime) {
		this.maxTime = maxTime;
	}

	public int getEachTime() {
		return eachTime;
	}

	public void setEachTime(int eachTime) {
		this.eachTime = eachTime;
	}

	/* (non-Javadoc)
	 * @see com.misator.ame.common.request.Request#toString()
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("WaitingSGOperateRequest [ ").append(super.toString());
		buffer.append(", physicalID=").append(physicalID);
		buffer.append(", operateType=").append(operateType);
		buffer.append(", targetStatus=").append(targetStatus);
		buffer.append(", failTargetStatus=").append(failTargetStatus);
		buffer.append(", maxTime=").append(maxTime);
		buffer.append(", eachTime=").append(eachTime);
		buffer.append(" ]");
		return buffer.toString();
	}
}
