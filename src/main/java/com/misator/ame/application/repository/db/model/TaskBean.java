/*
 * Carries one task record: its identity, type and status, the stack it concerns, who created it,
 * timestamps kept as strings, the template, and a processing counter. An object is built empty or
 * partly filled. It is then completed either field by field through setters or in one step by
 * getCreateAppTaskInfo or getRepairAppTaskInfo. Those two methods overwrite a fixed set of fields
 * on this same instance and return it so the call can be chained. Fields they do not touch, such
 * as taskID, status and taskType, keep whatever value they already had.
 */
package com.misator.ame.application.repository.db.model;

import com.misator.ame.application.business.constants.TaskStatus;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.deployment.itfc.common.TaskType;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.request.CreateServiceInstanceRequest;

import java.io.Serializable;

/**
 * 封装任务表要处理的数据。
 */
public class TaskBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized tasks readable across compatible edits to the
	 * class.
	 */
	private static final long serialVersionUID = 2070948878999416502L;
	//输入,任务ID
	private Long taskID;
	//请求参数
	private String requestParams;
	//应用ID
	private String stackID;
	//应用名称
	private String stackName;
    //Task类型
	private TaskType taskType;
	//Task状态
	private TaskStatus status;
	//应用的批量创建时间
	private String instanceCreateTime;
	//创建任务的时间
	private String createTime;
	//修改任务的时间
	private String modifyTime;
	//创建者ID
	private String creator;
	//用户ID
	private String userID;
	//角色ID
	private String roleID;
	//模板ID
	private String templateId;
	//应用的模板body
	private String templateBody;
	//处理次数
	private Integer dealCount;
	
	private String loginUserID;
	
	/**
	 * Set only through setTaskExtraOpetion: no constructor or fill method here assigns it, and
	 * toString leaves it out.
	 */
	private String taskExtraOpetion;
	
	private String userType;

	/**
	 * Leaves every field null, dealCount included, unlike the twelve-argument constructor, which
	 * starts dealCount at 0.
	 */
	public TaskBean() {
	}
	
	/**
	 * Sets only type and status. dealCount stays null, so unboxing getDealCount() straight to int
	 * would throw.
	 */
	public TaskBean(TaskType taskType, TaskStatus status) {
		super();
		this.taskType = taskType;
		this.status = status;
	}

	/**
	 * Fills twelve fields and starts dealCount at 0. stackID, userType, loginUserID, templateBody
	 * and taskExtraOpetion are not parameters, so they stay null.
	 */
	public TaskBean(Long taskID, String requestParams, String stackName,
			TaskType taskType, TaskStatus status, String createTime,
			String modifyTime, String creator, String userID, String roleID,
			String templateId, String instanceCreateTime) {
		super();
		this.taskID = taskID;
		this.requestParams = requestParams;
		this.stackName = stackName;
		this.taskType = taskType;
		this.status = status;
		this.createTime = createTime;
		this.modifyTime = modifyTime;
		this.creator = creator;
		this.userID = userID;
		this.roleID = roleID;
		this.templateId = templateId;
		this.dealCount = 0;
		this.instanceCreateTime = instanceCreateTime;
	}
	
	public Long getTaskID() {
		return taskID;
	}

	public void setTaskID(Long taskID) {
		this.taskID = taskID;
	}

	public String getRequestParams() {
		return requestParams;
	}

	public void setRequestParams(String requestParams) {
		this.requestParams = requestParams;
	}

	public String getStackID() {
		return stackID;
	}

	public void setStackID(String stackID) {
		this.stackID = stackID;
	}
	
	public String getStackName() {
		return stackName;
	}

	public void setStackName(String stackName) {
		this.stackName = stackName;
	}

	public TaskType getTaskType() {
		return taskType;
	}

	public void setTaskType(TaskType taskType) {
		this.taskType = taskType;
	}
	
	public TaskStatus getStatus() {
		return status;
	}

	public void setStatus(TaskStatus status) {
		this.status = status;
	}

	public String getInstanceCreateTime() {
		return instanceCreateTime;
	}

	public void setInstanceCreateTime(String instanceCreateTime) {
		this.instanceCreateTime = instanceCreateTime;
	}
	
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
	
	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getRoleID() {
		return roleID;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	/**
	 * Returns the boxed Integer, which is null on beans made by the no-argument or two-argument
	 * constructor until a setter or fill method assigns it.
	 */
	public Integer getDealCount() {
		return dealCount;
	}

	public void setDealCount(Integer dealCount) {
		this.dealCount = dealCount;
	}
	
	
	
	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	
	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
	/**
	 * @return the loginUserID
	 */
	public String getLoginUserID() {
		return loginUserID;
	}

	/**
	 * @param loginUserID the loginUserID to set
	 */
	public void setLoginUserID(String loginUserID) {
		this.loginUserID = loginUserID;
	}

	/**
	 * @return the templateBody
	 */
	public String getTemplateBody() {
		return templateBody;
	}

	/**
	 * @param templateBody the templateBody to set
	 */
	public void setTemplateBody(String templateBody) {
		this.templateBody = templateBody;
	}

	/**
	 * @return the taskExtraOpetion
	 */
	public String getTaskExtraOpetion() {
		return taskExtraOpetion;
	}

	/**
	 * @param taskExtraOpetion the taskExtraOpetion to set
	 */
	public void setTaskExtraOpetion(String taskExtraOpetion) {
		this.taskExtraOpetion = taskExtraOpetion;
	}

	/**
	 * Overwrites this task from a create-instance request. The request's user ID becomes creator,
	 * userID and loginUserID; its service ID becomes templateId; appID becomes stackID; params
	 * becomes requestParams.
	 */
	public TaskBean getCreateAppTaskInfo(CreateServiceInstanceRequest request,String appID,String templateID,String createAppTime,String params){
		this.creator = request.getUserID();
		this.userID = request.getUserID();
		this.templateId = request.getServiceID();
		this.stackID = appID;
		this.stackName = request.getInstanceName();
		this.requestParams = params;
		// Both task timestamps are taken when the method runs, while instanceCreateTime keeps the
		// caller's createAppTime, so the instance's creation time and the task's own creation time
		// can differ.
		this.createTime = DateTimeHelper.getCurrentUTCTime();
		this.instanceCreateTime = createAppTime;
		this.modifyTime = DateTimeHelper.getCurrentUTCTime();
		// Resets the counter, so a bean reused for a new create task starts again from zero.
		this.dealCount = 0;
		// The role is fixed to "admin" whatever the request carries.
		this.roleID = "admin";
		this.userType = request.getUserType();
		this.loginUserID = request.getUserID();
		this.templateBody = request.getTemplateBody();
		return this;
	}
	
	/**
	 * Overwrites this task from stored stack info: the stack's user ID fills creator and userID,
	 * and instanceCreateTime takes the stack's creation begin time. Unlike the create variant, it
	 * leaves requestParams, userType and loginUserID as they were.
	 */
	public TaskBean getRepairAppTaskInfo(StackInfo app){
		this.creator = app.getUserID();
		this.userID = app.getUserID();
		this.templateId = app.getTemplateID();
		this.stackID = app.getStackID();
		this.stackName = app.getStackName();
		this.createTime = DateTimeHelper.getCurrentUTCTime();
		this.instanceCreateTime = app.getCreationBeginTime();
		this.modifyTime = DateTimeHelper.getCurrentUTCTime();
		this.dealCount = 0;
		this.roleID = "admin";
		// Clearing templateBody explicitly stops a bean that was earlier filled for a create task
		// from carrying that body into the repair task.
		this.templateBody = null;
		return this;
	}

	/**
	 * Lists most fields in a fixed order but omits templateBody and taskExtraOpetion.
	 */
	@Override
	public String toString() {
		StringBuilder body = new StringBuilder();
		body.append("Task [createTime=").append(createTime)
				.append(", creator=").append(creator)
				.append(", instanceCreateTime=").append(instanceCreateTime)
				.append(", userID=").append(userID)
				.append(", stackID=").append(stackID)
				.append(", stackName=").append(stackName)
				.append(", modifyTime=").append(modifyTime)
				.append(", dealCount=").append(dealCount)
				.append(", requestParams=").append(requestParams)
				.append(", userType=").append(userType)
				.append(", roleID=").append(roleID)
				.append(", status=").append(status)
				.append(", taskID=").append(taskID)
				.append(", taskType=").append(taskType)
				.append(", templateId=").append(templateId)
				.append(", loginUserID=").append(loginUserID).append("]");
		return body.toString();
	}

	

}
