/*
 * Deletes a scaling group through the remote scaling service, waits for the deletion to finish,
 * and then removes the stack's relation record for that group. deleteSGImpl sends the delete
 * request, fetches the group's name for error messages and polls the group's status through
 * SGCommonOperate. Only after a successful wait does it call deleteStackRelation, so a failed or
 * timed-out delete leaves the relation in place. The relation DAO is obtained once when each
 * instance is constructed.
 */
package com.misator.ame.scalinggroup.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.repository.StackResourceRelationDaoImpl;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.AppPropertyHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.scaling.itfc.model.ScalingGroupBasicInfo;
import com.misator.ame.scaling.itfc.request.DeleteAutoScalingGroupRequest;
import com.misator.ame.scaling.itfc.response.DeleteAutoScalingGroupResponse;
import com.misator.ame.scalinggroup.business.model.WaitingSGOperateRequest;
import com.misator.ame.software.business.impl.RemoteInstFactory;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

public class DeleteSGImpl {
	
	private final AppLogger LOGGER = AppLogger.getInstance(DeleteSGImpl.class);
	/**
	 * Looked up from DaoFactory once per instance and used only by deleteStackRelation.
	 */
	private final StackResourceRelationDaoImpl STACK_RELATION_DAO = (StackResourceRelationDaoImpl) DaoFactory.getDaoObject(StackResourceRelationDaoImpl.class);
	/*
	 * Description          : 删除ScalingGroup
	 * @param resourcePhyID :ScalingGroup的物理id
	 * @param stackEnv      :堆栈信息
	 * @return 
	 * @throws ame异常
	 * @see
	 */
	public void deleteSGImpl(String resourcePhyID, StackEnvironment stackEnv, boolean forceDelete) throws StackException {
		LOGGER.debug("Enter deleteSGImpl, phyID : {}",resourcePhyID);
		// The user ID is required because both the delete request and the wait request are built
		// from it; a missing user role is not checked.
		if(StringHelper.isNullOrEmpty(resourcePhyID) || stackEnv == null || stackEnv.getUserInfo() == null || stackEnv.getUserInfo().getUserID() == null) {
			LOGGER.error("required parameter is null or empty, phyID : {}, stackEnv :{}", resourcePhyID, stackEnv);
			throw new StackException(5100001, "delete ScalingGroup failed, required parameter is null or empty");
		}
		DeleteAutoScalingGroupRequest request = new DeleteAutoScalingGroupRequest(stackEnv.getUserInfo().getUserID(), stackEnv.getUserInfo().getUserRole());

		DeleteAutoScalingGroupResponse response = null;
		request.setGroupID(resourcePhyID);
		try {
			response = RemoteInstFactory.getScalingInst().deleteAutoScalingGroup(request);
		} catch(Exception e) {
			LOGGER.error("call IScaling.deleteAutoScalingGroup error", e);
			throw new StackException(5100003, "delete ScalingGroup failed, deleteAutoScalingGroup exception", e);
		}
		
		if(null == response){
			LOGGER.error("delete scalinggroup failed, request : {}.", request);
			throw new StackException(5100003, "delete scalinggroup failed, return null.");
		}
		// A non-zero result means the service refused the delete request, and this is raised
		// before any waiting begins.
		if(response.getResult() != 0){
			LOGGER.error("stop scalinggroup fail, response : {}", response);
            throw new StackException(5102802, new String[]{resourcePhyID}, "delete scalinggroup failed :" + response.getResult());
		}
		
		// The group name is fetched only so that later errors can name the group. If no basic info
		// is returned, the name stays null and those errors carry null.
		ScalingGroupBasicInfo baseInfo = SGCommonOperate.getInstance().getScalingBaseInfo(resourcePhyID);
		String groupName = null;
		if(baseInfo != null) {
			groupName = baseInfo.getGroupName();
		}
		WaitingSGOperateRequest rqt = new WaitingSGOperateRequest.Builder(stackEnv.getUserInfo().getUserID(),
				stackEnv.getUserInfo().getUserRole(), resourcePhyID, "delete")
				.targetStatus(StackResourceStatus.DELETE_COMPLETE.toString())
				.failTargetStatus(StackResourceStatus.DELETE_FAILED.getValue())
				.maxTime(AppPropertyHelper.getAppIntProperties("max_query_delete_sg_timeout", 1800000))
				.eachTime(10000).build();
		int result;
		try {
			result = SGCommonOperate.getInstance().waitSGOperateComplete(rqt);

		} catch(StackException e) {
			LOGGER.error("delete ScalingGroup error, resourcePhyID : {}", resourcePhyID);
			throw new StackException(5102802, new String[]{groupName}, "delete ScalingGroup exception");

		}
		
		// Failure (-1) and timeout (1) both raise 5102802 and differ only in their message; any
		// other value continues as success.
		if(result == -1) {
			LOGGER.error("delete ScalingGroup failed, resourcePhyID : {}", resourcePhyID);
			throw new StackException(5102802, new String[]{groupName}, "delete ScalingGroup failed");
		} else if(result == 1) {
			LOGGER.error("delete ScalingGroup time out, resourcePhyID : {}", resourcePhyID);
			throw new StackException(5102802, new String[]{groupName}, "delete ScalingGroup time out");
		}
		
		LOGGER.debug("delete ScalingGroup success");
		// The relation row is keyed by stack ID, group physical ID and the fixed type
		// GM::ScalingGroup, and is removed only after the wait confirmed the delete.
		this.deleteStackRelation(stackEnv.getStackId(), resourcePhyID, "GM::ScalingGroup");
		LOGGER.debug("Leave deleteSGImpl");
		return;
	}
	
    /**
     * A DBOperatorException from the DAO is wrapped in a StackException with code 5100003, keeping
     * it as the cause.
     */
    private void deleteStackRelation(String stackId, String resourceId, String resourceType) throws StackException{
		LOGGER.info("Delete Stack-Scaling Relation: stackId={}, resourceId={}, resourceType={}", stackId, resourceId, resourceType);
		try {
			STACK_RELATION_DAO.delete(stackId, resourceId, resourceType);
		} catch (DBOperatorException e) {
			LOGGER.error("Delete Stack Relation failed.", e);
			throw new StackException(5100003, "Delete Stack Relation failed", e);
		}
	}
}
