/*
 * Removes a departing user from the stacks (service instances) of their organizations, and also
 * lists, re-owns and switches VMs for stacks. deleteUser runs a creator pass and then an operator
 * pass, each reading stacks from StackDaoImpl and matching them to the caller's org/user pairs by
 * organization ID. In the creator pass, a matched stack's scaling group and creator move to the
 * org's designated user. A stack left with no other operator is deleted. In the operator pass, the
 * departing user's relation row is removed, after either deleting the stack or adding the stack's
 * creator to its user list. Each DAO or remote failure is logged and rethrown as AMEException
 * carrying a numeric response-message code.
 */
package com.misator.ame.application.business.impl;

import com.misator.ame.application.business.constants.TaskStatus;
import com.misator.ame.application.repository.InstanceUserDaoImpl;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.application.repository.TaskDaoImpl;
import com.misator.ame.application.repository.db.model.TaskBean;
import com.misator.ame.common.business.impl.SSPResponseMsgFactoryImpl;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.deployment.itfc.common.TaskType;
import com.misator.ame.deployment.itfc.stack.model.data.InstanceUserInfo;
import com.misator.ame.deployment.itfc.stack.model.data.OrgResourceToUser;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.data.UserInstanceInfo;
import com.misator.ame.deployment.itfc.stack.model.request.DeleteServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeUserInstanceResponse;
import com.misator.ame.deployment.itfc.stack.model.types.OperatorType;
import com.misator.ame.scaling.itfc.IScaling;
import com.misator.ame.scaling.itfc.request.TransferSGUserRequest;
import com.misator.ame.scaling.itfc.response.TransferSGUserResponse;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.vmadapter.itfc.model.VmInfoIrm;
import com.misator.ame.vmadapter.itfc.request.DescribeVmInfoByStackOrVdcRequest;
import com.misator.ame.vmadapter.itfc.response.DescribeVmInfoByStackOrVdcResponse;
import com.misator.extern.irm.rpool.vm.model.request.SwitchVmUserRequest;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

public class UserServiceInstanceOperateImpl {

	private static final AppLogger LOGGER = AppLogger
			.getInstance(UserServiceInstanceOperateImpl.class);

	/**
	 * Each DAO is fetched from DaoFactory once per instance; the only state these methods share is
	 * these three references.
	 */
	private StackDaoImpl stackDao = (StackDaoImpl) DaoFactory.getDaoObject(StackDaoImpl.class);

	private InstanceUserDaoImpl instanceUserDao = (InstanceUserDaoImpl) DaoFactory
			.getDaoObject(InstanceUserDaoImpl.class);

	private TaskDaoImpl taskDao = (TaskDaoImpl) DaoFactory.getDaoObject(TaskDaoImpl.class);

	/**
	 * The creator pass runs first because it persists preCreator on the stacks it transfers, and
	 * the operator pass later tests preCreator to decide whether to delete a stack.
	 */
	public void deleteUser(String orgUserId, List<OrgResourceToUser> orgIds) {
		LOGGER.debug("Enter deleteUser, orgUserId is :{}, orgIds is :{}", new Object[] {orgUserId, orgIds});
		deleteUserWhenCreator(orgUserId, orgIds);
		deleteUserWhenOperator(orgUserId, orgIds);
		LOGGER.info("UserServiceInstanceOperateImpl.deleteUser: End! ");
	}

	private void deleteUserWhenCreator(String orgUserId, List<OrgResourceToUser> orgIds) {
		LOGGER.info(
				"UserServiceInstanceOperateImpl.deleteUser: deleteUserWhenCreator function is call begin. ");
		List<StackInfo> creatorInstanceList = null;
		try {
			creatorInstanceList = stackDao.describeByUserIDWhenItIsCreator(orgUserId);
		} catch (Exception e) {
			LOGGER.error("serviceInstanceDao.describeByUserIDWhenItIsCreator failed. ", e);
			// Any DAO exception is wrapped as code 4840006, so callers see one exception type
			// whatever the storage layer threw.
			throw new AMEException(
					SSPResponseMsgFactoryImpl.getResponseMessage("4840006",
							"serviceInstanceDao.describeByUserIDWhenItIsCreator failed."));
		}

		// With no created stacks the method returns before touching orgIds, so orgIds is only
		// iterated when at least one stack was found.
		if (creatorInstanceList == null || creatorInstanceList.isEmpty()) {
			LOGGER.info(
					"UserServiceInstanceOperateImpl.deleteUser: because found 0 instance, so deleteUserWhenCreator function is call end. ");
			return;
		}

		LOGGER.info(
				"serviceInstanceDao.describeByUserIDWhenItIsCreator found instance : {}. ",
				creatorInstanceList);
		String oldCreator = null;
		TransferSGUserRequest transferSGUserRequest = null;
		IScaling scalingSercice = RemoteInstFactory.getScalingInst();
		TransferSGUserResponse transferSGUserResp = null;

		// Every org/user pair is checked against every stack. If two pairs name the same org, the
		// stack is transferred twice and the later pair's user ends up as creator.
		for (OrgResourceToUser orgUser : orgIds) {
			String desUserId = orgUser.getUserID();
			for (StackInfo s : creatorInstanceList) {
				// match the instance to delete user
				if (orgUser.getOrgID().equals(s.getOrgID())) {
					// The old creator is captured before the overwrite below, because the deletion
					// check at the end compares the remaining user list against it.
					oldCreator = s.getUserID();
					s.setPreCreator(s.getUserID());
					s.setUserID(desUserId);
					transferSGUserRequest = new TransferSGUserRequest(s.getStackID(), desUserId);
					// The scaling group is transferred before the stack row is written. A null
					// response or a non-zero result aborts with 4800000 before stackDao.update
					// runs, although s already holds the new creator in memory.
					transferSGUserResp = scalingSercice.transferSGUser(transferSGUserRequest);
					if (null == transferSGUserResp) {
						LOGGER.error("transferSGUser return null.");
						throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4800000"));
					}
					if (0 != transferSGUserResp.getResult()) {
						LOGGER.error("transferSGUserResp.getResult(): {} is not success.",
								transferSGUserResp.getResult());
						throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4800000"));
					}

					// change the creator
					try {
						// Persists both the new creator and preCreator (the former creator) in one
						// update.
						stackDao.update(s, null, null, false);
					} catch (Exception e) {
						LOGGER.error("serviceInstanceDao.update failed. ", e);
						throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4840005",
								"serviceInstanceDao.update failed."));
					}
					LOGGER.debug(
							"serviceInstanceDao.update run to change creator. the creator change to {}. s.getInstanceUser()={}",
							new Object[] {s.getUserID(), s.getInstanceUser()});
					// Runs before the deletion check, so the user list tested below already
					// includes any entry appended for desUserId.
					assignedNewCreatorToApplication(s, desUserId);
					// delete none operator instance
					if ((s.getInstanceUser().size() == 1 && oldCreator.equalsIgnoreCase(
							s.getInstanceUser().get(0).getUserId()))
							|| (s.getInstanceUser().size() == 0)) {
						// The stack is removed when its user list is empty, or when it holds a
						// single user equal, ignoring case, to the former creator.
						deleteNoneOperatorInstance(s);
					}
				}
			}
		}

		LOGGER.info(
				"UserServiceInstanceOperateImpl.deleteUser: deleteUserWhenCreator function is call end.");
	}

	private void deleteUserWhenOperator(String orgUserId, List<OrgResourceToUser> orgIds) {
		LOGGER.info(
				"UserServiceInstanceOperateImpl.deleteUser: deleteUserWhenOperator function is call begin. ");
		List<StackInfo> operatorInstanceList = null;
		try {
			// Reads stacks again from the DAO, so updates written by the creator pass, such as
			// preCreator, are what this pass sees.
			operatorInstanceList = stackDao.describeByUserIDWhenItIsOperator(orgUserId);
		} catch (Exception e) {
			LOGGER.error("serviceInstanceDao.describeByUserIDWhenItIsOperator failed. ", e);
			throw new AMEException(
					SSPResponseMsgFactoryImpl.getResponseMessage("4840006",
							"serviceInstanceDao.describeByUserIDWhenItIsOperator failed."));
		}

		if (operatorInstanceList == null || operatorInstanceList.isEmpty()) {
			LOGGER.info(
					"UserServiceInstanceOperateImpl.deleteUser: because found 0 instance, so deleteUserWhenOperator function is call end. ");
			return;
		}

		LOGGER.info(
				"serviceInstanceDao.describeByUserIDWhenItIsOperator found instance num = {}. ",
				operatorInstanceList.size());
		for (OrgResourceToUser orgUser : orgIds) {
			String desUserId = orgUser.getUserID();
			for (StackInfo s : operatorInstanceList) {
				// match the instance to delete user
				if (orgUser.getOrgID().equals(s.getOrgID())) {
					// the instance has only one operator user left and it is the preCreator
					if (s.getInstanceUser().size() == 1
							&& !StringUtils.isEmpty(s.getPreCreator())
							&& s.getPreCreator()
									.equals(s.getInstanceUser().get(0).getUserId())) {
						deleteNoneOperatorInstance(s);
					} else if (desUserId != null && desUserId.equalsIgnoreCase(s.getUserID())) {
						this.assignedNewCreatorToApplication(s, desUserId);
					}
					// The relation row for orgUserId is deleted in every matched case, including
					// after the stack itself was deleted. The returned count is only logged, so
					// zero deleted rows is not treated as an error.
					int deleteNum = 0;
					try {
						LOGGER.debug("delete the relation between instance and user");
						deleteNum = instanceUserDao.deleteTheUser(s.getStackID(),
								orgUserId);
					} catch (Exception e) {
						LOGGER.error("instanceUserDao.deleteTheUser failed. ", e);
						throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
								"4840007", "instanceUserDao.deleteTheUser failed."));
					}

					LOGGER.debug(
							"instanceUserDao.deleteTheUser have delete operator num = {}. ",
							deleteNum);
				}
			}
		}

		LOGGER.info(
				"UserServiceInstanceOperateImpl.deleteUser: deleteUserWhenOperator function is call end. ");
	}

	/**
	 * Scans the stack's user list case-insensitively for desUserId. Only when it is absent is a
	 * new entry appended to the list held by the StackInfo and the whole stack written back.
	 * desUserId must be non-null, since equalsIgnoreCase is called on it.
	 */
	private void assignedNewCreatorToApplication(StackInfo serviceInstance, String desUserId) {
		// 如果desUserId 已经是applicationComponent的用户，则不需要更新
		boolean hasCreator = false;
		for (InstanceUserInfo user : serviceInstance.getInstanceUser()) {
			if (desUserId.equalsIgnoreCase(user.getUserId())) {
				LOGGER.debug(
						"assignedNewCreatorToApplication: desUserId={}, userId={}, stackId={}",
						new Object[] {desUserId, user.getUserId(), serviceInstance.getStackID()});
				// hasCreator starts false and the loop breaks right after, so this flip always
				// yields true.
				hasCreator = !hasCreator;
				break;
			}
		}

		// 如果desUserId 不是applicationComponent的用户，则需要添加该用户
		if (!hasCreator) {
			InstanceUserInfo instanceUser = new InstanceUserInfo(desUserId,
					serviceInstance.getStackID());
			serviceInstance.getInstanceUser().add(instanceUser);
			LOGGER.debug(
					"assignedNewCreatorToApplication: enters here, serviceInstance.getInstanceUser()={}",
					serviceInstance.getInstanceUser());
			try {
				stackDao.update(serviceInstance, null, null, false);
			} catch (Exception e) {
				LOGGER.error("assignedNewCreatorToApplication:serviceInstanceDao.update failed. ",
						e);
				throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4840005",
						"serviceInstanceDao.update failed."));
			}
		}
	}

	/**
	 * Marks preCreator as "-1" and persists it before branching, so even stacks that are left
	 * alone below (already deleting or pending removal) carry the mark. Then branches on stack
	 * status: pending creation is undone directly in the tables, while any status other than
	 * pending or deleting goes through DeleteAppService.
	 */
	private void deleteNoneOperatorInstance(StackInfo s) {
		LOGGER.info(
				"UserServiceInstanceOperateImpl.deleteUser: deleteNoneOperatorInstance function is call begin. ");
		// mark the instance as preCreator is -1
		markInstancePreCreator(s);

		switch ((s.getStackStatus())) {
		case PENDING:
			// A pending stack is judged by the task type that put it in that state: UNSUBSCRIBE
			// means removal is already queued. SUBSCRIBE means it was never created, so its rows
			// can simply be dropped.
			if (s.getOperateType() == TaskType.UNSUBSCRIBE) {
				LOGGER.debug("this instance is already pending deleted, so do nothing. ");
			} else if (s.getOperateType() == TaskType.SUBSCRIBE) {
				LOGGER.debug("this instance is pending created, so delete the date. ");
				deletePendingCreated(s);
			} else {
				LOGGER.error("ERR! the instance status is pending, but no operateType! ");
			}
			break;

		case DELETE_IN_PROGRESS:
			LOGGER.debug("this instance is already deleting, so do nothing. ");
			break;

		default:
			LOGGER.debug(
					"this instance is neither pending nor deleting, so delete task date first. ");

			// delete tasks
			deleteInstancesInTask(s);

			// delete the instance
			DeleteServiceInstanceRequest deleteServiceInstanceRequest = new DeleteServiceInstanceRequest(
					"1");
			// The delete request runs with SYSADMIN user type and names the stack by its ID as the
			// instance number.
			deleteServiceInstanceRequest.setUserType(OperatorType.SYSADMIN.getStringCode());
			deleteServiceInstanceRequest.setInstanceNum(s.getStackID());
			LOGGER.info(new StringBuffer()
					.append("key step, call inner delete function. input: ")
					.append("userID = ").append(deleteServiceInstanceRequest.getUserID())
					.append(", InstanceID = ").append(s.getStackID()).append(", loginUserType = ")
					.append(deleteServiceInstanceRequest.getUserType()));
			DeleteAppService deleteAppService = new DeleteAppService();
			deleteAppService.deleteServiceInstance(deleteServiceInstanceRequest);
			LOGGER.info("key step, call inner delete function end. ");
			break;
		}
		LOGGER.info(
				"UserServiceInstanceOperateImpl.deleteUser: deleteNoneOperatorInstance function is call end. ");
	}

	/**
	 * Deletes rows only when the task table holds exactly one task for the stack, and that task is
	 * PENDING and of type SUBSCRIBE. Any other shape, including null, is logged and both tables
	 * are left as they are.
	 */
	private void deletePendingCreated(StackInfo s) {
		List<TaskBean> taskList = getInTaskTable(s);

		if (taskList == null || taskList.size() != 1
				|| (taskList.get(0).getStatus() != TaskStatus.PENDING)
				|| (taskList.get(0).getTaskType() != TaskType.SUBSCRIBE)) {
			LOGGER.error("ERR! instance date in instance and task table is not same! ");
		} else {
			// delete instance first, then the task
			LOGGER.debug(
					"instance date in instance and task table is same ,so delete the table date. ");
			// The instance row goes first; if the task delete then throws, the instance row is
			// already gone when the exception reaches the caller.
			deleteOneInInstanceTable(s);
			deleteOneInTaskTable(taskList.get(0));
		}
	}

	/**
	 * Zero or null tasks do nothing and one task is deleted. More than one is logged as an error,
	 * yet every task is still deleted.
	 */
	private void deleteInstancesInTask(StackInfo s) {
		List<TaskBean> taskList = getInTaskTable(s);
		if (taskList == null || taskList.size() == 0) {
			LOGGER.debug("the task date is 0. ");
			return;
		}

		if (taskList.size() == 1) {
			LOGGER.debug("the task date is 1. ");
			deleteOneInTaskTable(taskList.get(0));
		} else {
			LOGGER.error("ERR! the task date is more than 1. but also delete the dates. ");
			for (TaskBean t : taskList) {
				deleteOneInTaskTable(t);
			}
		}
	}

	private void deleteOneInInstanceTable(StackInfo s) {
		try {
			LOGGER.debug("stackDao.delete run. ");
			stackDao.delete(s.getStackID());
		} catch (Exception e) {
			LOGGER.error("stackDao.delete failed. ", e);
			// Any delete failure is reported as 4840007, the same code used for failed task and
			// relation deletes.
			throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4840007",
					"stackDao.delete failed."));
		}
	}

	/**
	 * Tasks are looked up by the stack ID. A null result is passed through, and both callers treat
	 * it like an empty or mismatched task list.
	 */
	private List<TaskBean> getInTaskTable(StackInfo s) {
		List<TaskBean> taskList = null;
		try {
			LOGGER.debug("taskDao.getByProperty run. ");
			taskList = taskDao.getTaskByID(s.getStackID());
		} catch (Exception e) {
			LOGGER.error("taskDao.getByProperty failed. ", e);
			throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4840006",
					"taskDao.getByProperty failed."));
		}
		return taskList;
	}

	private void deleteOneInTaskTable(TaskBean t) {
		try {
			LOGGER.debug("taskDao.delete run. ");
			taskDao.delete(t.getTaskID());
		} catch (Exception e) {
			LOGGER.error("taskDao.delete failed. ", e);
			throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4840007",
					"taskDao.delete failed."));
		}
	}

	private void markInstancePreCreator(StackInfo s) {
		try {
			LOGGER.debug("serviceInstanceDao.update run for set preCreator = -1. ");
			// The in-memory StackInfo is changed before the update, so it keeps "-1" even if the
			// write fails and 4840005 is thrown.
			s.setPreCreator("-1");
			stackDao.update(s, null, null, false);
		} catch (Exception e) {
			LOGGER.error("serviceInstanceDao.update failed. ", e);
			throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4840005",
					"serviceInstanceDao.update failed."));
		}
	}

	/**
	 * Unlike the delete paths, DAO exceptions here are not wrapped and reach the caller unchanged.
	 */
	public DescribeUserInstanceResponse getUserInstance(String userID) {
		DescribeUserInstanceResponse result = new DescribeUserInstanceResponse();
		List<StackInfo> instanceList = stackDao.describeRalatedInstanceByUserId(userID);
		List<UserInstanceInfo> userInstanceList = this.constructUserInstanceInfoList(instanceList);
		result.setInstanceList(userInstanceList);
		return result;
	}

	/**
	 * Copies only ID, name and status of each stack. A null input list gives an empty, non-null
	 * result.
	 */
	private List<UserInstanceInfo> constructUserInstanceInfoList(List<StackInfo> servInstanceList) {
		List<UserInstanceInfo> userInstanceList = new ArrayList<>();
		if (servInstanceList != null) {
			for (StackInfo servInstance : servInstanceList) {
				UserInstanceInfo userInstance = new UserInstanceInfo(servInstance.getStackID(),
						servInstance.getStackName(), servInstance.getStackStatus());
				userInstanceList.add(userInstance);
			}
		}
		return userInstanceList;
	}

	/**
	 * Rewrites ownership in three writes: the stack's creator, then removal of all its user rows,
	 * then a single new user row for transferUserId. Any exception in them is reported as 4840005.
	 */
	public void transferUserId(String stackId, String transferUserId) {

		LOGGER.debug("Enter transferUserId, stackId is :{}, transferUserId is :{}",
				new Object[] {stackId, transferUserId});
		List<InstanceUserInfo> list = new ArrayList<InstanceUserInfo>();
		InstanceUserInfo instanceUser = new InstanceUserInfo(transferUserId, stackId);
		list.add(instanceUser);

		int result = 0;
		try {
			// change the stack record, set creator=transferUserId
			result = stackDao.updateStackUserId(stackId, transferUserId);
			// delete the user records of the stack
			instanceUserDao.deleteInstanceUser(stackId);
			// save a new user record for stackId and transferUserId
			instanceUserDao.saveUserList(list);
		} catch (Exception e) {
			LOGGER.error("stackDao.updateStackUserId failed. ", e);
			throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4840005",
					"stackDao.updateStackUserId failed."));
		}

		// Exactly one updated stack row is expected. This check runs only after the user rows were
		// already replaced, so a missing stack still leaves those writes done before 4820015 is
		// thrown.
		if (1 != result) {
			LOGGER.error("stackDao.updateStackUserId failed. result is :{}", result);
			throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820015",
					"stack is not exist."));
		}
		LOGGER.debug("Leave transferUserId, transfer success.");
	}

	/**
	 * get vm instance ids by stack id
	 * 
	 * @param stackId
	 *            String
	 * @param userId
	 *            String
	 * @return List<String> vmIdList
	 */
	public List<String> getVmInstanceIdsByStack(String stackId, String userId) {
		// The stack is needed only for its name, which is the key the VM adapter query uses below.
		// An unknown stack ID fails with 4820015.
		StackInfo stackInfo = stackDao.selectByStackID(stackId);
		if (null == stackInfo) {
			LOGGER.error("selectByStackID return null.");
			throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820015"));
		}
		DescribeVmInfoByStackOrVdcRequest describeVmRequest = new DescribeVmInfoByStackOrVdcRequest(
				userId, null);
		describeVmRequest.setStackName(stackInfo.getStackName());
		DescribeVmInfoByStackOrVdcResponse describeVmResp = RemoteInstFactory.getVmAdapterInst()
				.describeVmInfoByStackOrVdc(describeVmRequest);
		if (null == describeVmResp) {
			LOGGER.error("selectByStackID return null.");
			throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4800000",
					"selectByStackID return null."));
		}
		// Any non-zero error code from the adapter is reported as 4820015, not passed through.
		if (0 != describeVmResp.getErrorCode()) {
			LOGGER.error("describeVmInfoByStackOrVdc failed, ErrorCode is :{} ",
					describeVmResp.getErrorCode());
			throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820015",
					"stack is not exist."));
		}

		List<VmInfoIrm> vmList = describeVmResp.getVmInfoList();
		List<String> vmIds = new ArrayList<String>();
		// A null VM list yields an empty result. Null entries and VMs with an empty ID are
		// skipped, so every returned string is non-empty.
		if (null != vmList) {
			for (VmInfoIrm vm : vmList) {
				if (null != vm && StringUtils.isNotEmpty(vm.getId())) {
					vmIds.add(vm.getId());
				}
			}
		}
		return vmIds;
	}

	/**
	 * switch vm user
	 * 
	 * @param userId
	 *            String
	 * @param transferUserId
	 *            String
	 * @param vmIds
	 *            List<String>
	 */
	public void switchVmUser(String userId, String transferUserId, List<String> vmIds) {
		// An empty list makes no remote call, but vmIds must not be null. The call's return value
		// is not inspected, so only exceptions signal failure.
		if (!vmIds.isEmpty()) {
			try {
				SwitchVmUserRequest switchVmUserRequest = new SwitchVmUserRequest();
				switchVmUserRequest.setDesUserId(transferUserId);
				switchVmUserRequest.setVmIds(vmIds);
				switchVmUserRequest.setSrcUserID(userId);
				RemoteInstFactory.getVMServiceInst().switchVmUser(switchVmUserRequest);
			} catch (ResourceOperationException e) {
				String retCode = e.getCode();
				LOGGER.error("switchVmUser failed, switchVmUser:{} for vmIDs({}).", new Object[] {retCode, vmIds});
				throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4823051",
						"stack is not exist."));
			} catch (Exception e) {
				LOGGER.error("switchVmUser failed, switchVmUser({}) exception", vmIds);
				throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4800000",
						"switchVmUser failed."));
			}
		}
	}

}
