/*
 * Connects scaling groups to stack resource handling. Check, create, delete, start, stop, key
 * lookup and topology each build a fresh helper from the business layer, delegate to it and log
 * around the call. Existence lookups and the can-delete and can-stop checks call the remote
 * scaling service obtained from RemoteInstFactory on every call. No state is shared between calls
 * except the logger. Several contract methods return null or do nothing.
 */
package com.misator.ame.scalinggroup.service;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.common.business.model.CustomizeResourceInfo;
import com.misator.ame.common.business.model.ResourceCreateInfo;
import com.misator.ame.common.business.model.ResourceUpdateParamsInfo;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResAttribute;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;
import com.misator.ame.deployment.itfc.stack.model.response.IsStackCanOperateResponse;
import com.misator.ame.scaling.itfc.model.AutoScalingGroup;
import com.misator.ame.scaling.itfc.model.ScalingGroupBasicInfo;
import com.misator.ame.scaling.itfc.request.DescribeAutoScalingGroupsRequest;
import com.misator.ame.scaling.itfc.request.IsSGEnabledToDelRequest;
import com.misator.ame.scaling.itfc.request.IsSGEnabledToStopRequest;
import com.misator.ame.scaling.itfc.response.DescribeAutoScalingGroupsResponse;
import com.misator.ame.scaling.itfc.response.IsSGEnabledToDelResponse;
import com.misator.ame.scaling.itfc.response.IsSGEnabledToStopResponse;
import com.misator.ame.scalinggroup.business.impl.CheckSGImpl;
import com.misator.ame.scalinggroup.business.impl.CreateSGImpl;
import com.misator.ame.scalinggroup.business.impl.DeleteSGImpl;
import com.misator.ame.scalinggroup.business.impl.DescribeSGImpl;
import com.misator.ame.scalinggroup.business.impl.SGCommonOperate;
import com.misator.ame.scalinggroup.business.impl.ScalingTopoImpl;
import com.misator.ame.scalinggroup.business.impl.StartSGImpl;
import com.misator.ame.scalinggroup.business.impl.StopSGImpl;
import com.misator.ame.scalinggroup.itfc.IScalingGroupInnerService;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;

import org.wcc.framework.log.AppLogger;

public class ScalingGroupInnerServiceImpl implements IScalingGroupInnerService {
    /**
     * The logger is per instance rather than static.
     */
    private final AppLogger LOGGER = AppLogger.getInstance(ScalingGroupInnerServiceImpl.class);
    
    @Override
    public String getType() {
        return "GM::ScalingGroup";
    }
    
    @Override
    public void check(TemplateResource tRes, Map<String, TemplateResource> sources, StackEnvironment stackEnv)
        throws StackException {
        
        LOGGER.debug("Enter check ScalingGroup");
        // Validation failures come back as a StackException from the helper and propagate
        // unchanged, so the leave message is logged only on success.
        new CheckSGImpl().checkSGImpl(tRes, sources, stackEnv);
        LOGGER.debug("Leave check ScalingGroup, check success!");
        
    }
    
    @Override
    public boolean containAttr(String refAttr) {
        LOGGER.debug("Enter containAttr, refAttr : {}. SG have no REF", refAttr);
        // This is always false, so no attribute reference to this resource type is accepted,
        // whatever refAttr holds.
        return false;
    }
    
    @Override
    public String create(ResourceCreateInfo createInfo) throws StackException {
        LOGGER.info("Enter create ScalingGroup, createInfo : {}", createInfo);
        new CreateSGImpl().createSGImpl(createInfo);
        LOGGER.debug("Leave create ScalingGroup");
        // The returned ID is whatever createInfo holds once createSGImpl returns; this method does
        // not generate an ID itself.
        return createInfo.getPhyID();
    }
    
    @Override
    public String getAttr(String resourcePhyID, String attrName, StackEnvironment stackEnv) throws StackException {
        return null;
    }
    
    @Override
    public void delete(String resourcePhyID, StackEnvironment stackEnv, boolean forceDelete, boolean removeRelatedRes)
        throws StackException {
        LOGGER.info("Enter delete ScalingGroup, phyID : {}", resourcePhyID);
        // Only forceDelete reaches the helper; removeRelatedRes is accepted but not forwarded.
        new DeleteSGImpl().deleteSGImpl(resourcePhyID, stackEnv, forceDelete);
        LOGGER.debug("Leave delete scalinggroup");
    }
    
    @Override
    public void start(String resourcePhyID, StackEnvironment stackEnv) throws StackException {
        LOGGER.info("Enter start scalinggroup, resourcePhyID : {}", resourcePhyID);
        new StartSGImpl().startSGImpl(resourcePhyID, stackEnv);
        LOGGER.debug("Leave start scalinggroup");
        
    }
    
    @Override
    public void stop(String resourcePhyID, StackEnvironment stackEnv) throws StackException {
        LOGGER.info("Enter stop scalinggroup, resourcePhyID : {}", resourcePhyID);
        new StopSGImpl().stopSGImpl(resourcePhyID, stackEnv);
        LOGGER.debug("Leave stop scalinggroup");
        
    }
    
    @Override
    public StackResAttribute describe(String resourcePhyID, StackEnvironment stackEnv) throws StackException {
        return null;
    }
    
    @Override
    public void updateResourceStatus(ResourceUpdateParamsInfo updateInfo) throws StackException {
        
    }
    
    @Override
    public int getCountsByResourceId(String resourceId) throws StackException {
        LOGGER.debug("Enter getCountsByResourceId, resourceID : {}", resourceId);
        // A null or empty ID is rejected with code 5100003 instead of being counted as zero.
        if (StringHelper.isNullOrEmpty(resourceId)) {
            LOGGER.error("getCountsByResourceId failed, invalid scalinggroupid : {}", resourceId);
            throw new StackException(5100003, "scalinggroupid is invalid.");
        }
        // The count comes from existence alone. A group whose base info is found yields 1, a
        // missing one yields 0, so the result is never greater than 1.
        ScalingGroupBasicInfo info = SGCommonOperate.getInstance().getScalingBaseInfo(resourceId);
        if (info == null) {
            LOGGER.debug("getScalingGroup error");
            return 0;
        }
        
        LOGGER.debug("Leave getCountsByResourceId, resourceId : {}", resourceId);
        return 1;
    }
    
    @Override
    public List<StackResourceInfo> getResourceByKey(String stackId, String resourceId, String resourceKey)
        throws StackException {
        LOGGER.info("Enter getResourceByKey. stackID : {}, resourceID : {}, key : {}", stackId, resourceId,
            resourceKey);
        return new DescribeSGImpl().getResourceByKey(stackId, resourceId, resourceKey);
    }
    
    @Override
    public Map<String, VmResourceBean> getResourceAttrByPhyIdStackId(String resourcePhyId, String stackId)
        throws StackException {
        return null;
    }
    
    @Override
    public StackResourceInfo selectByPhysicalID(String stackID, String phyID) {
        LOGGER.debug("Enter selectByPhysicalID, stackID : {}, phyID : {}", stackID, phyID);
        // Both IDs are required. A missing one yields null, not an exception, as the method
        // declares none.
        if (StringHelper.isNullOrEmpty(stackID) || StringHelper.isNullOrEmpty(phyID)) {
            LOGGER.error("stackID or phyID is null");
            return null;
        }
        
        // getScalingGroup also returns null for remote errors, so a null result here covers both
        // "not found" and a failed call.
        List<AutoScalingGroup> list = getScalingGroup(stackID, phyID);
        if (list == null || list.isEmpty()) {
            LOGGER.error("getScalingGroup error, reource is not exist or db error.");
            return null;
        }
        // Only the first returned group supplies the name; any further groups in the list are
        // ignored.
        String name = list.get(0).getGroupName();
        
        LOGGER.debug("Leave selectByPhysicalID, stackID : {}, phyID : {}", stackID, phyID);
        // The result carries just the group name and the physical ID; the other four fields are
        // null.
        return new StackResourceInfo(name, phyID, null, null, null, null);
    }
    
    @Override
    public Map<String, Object> getResourceTopoInfo(List<String> resourceID, JSONArray connections,
        StackEnvironment stackEnv, Set<String> networkResKeyIdSet, Map<String, String> netResIdMap2NetResKey,
        Map<String, String> vmResKeyMap2NetResKey, Map<String, String> sgResKeyMap2NetResKey)
        throws StackException {
        LOGGER.info("[AME]getResourceTopoInfo: resourceId={}", resourceID);
        // networkResKeyIdSet and vmResKeyMap2NetResKey are not passed to the helper; only the two
        // maps shown are.
        return new ScalingTopoImpl().getResourceTopoInfoImpl(resourceID, connections, stackEnv,
            netResIdMap2NetResKey, sgResKeyMap2NetResKey);
    }
    
    private List<AutoScalingGroup> getScalingGroup(String stackID, String phyID) {
        LOGGER.debug("Enter get ScalingGroup resources., stackID : {}, phyID : {}", stackID, phyID);
        DescribeAutoScalingGroupsRequest request =
            new DescribeAutoScalingGroupsRequest("1", "admin");
        DescribeAutoScalingGroupsResponse response = null;
        // Filters are set only when non-empty, so an empty argument leaves that filter unset
        // rather than matching an empty ID.
        if (!StringHelper.isNullOrEmpty(stackID)) {
            request.setAppID(stackID);
        }
        if (!StringHelper.isNullOrEmpty(phyID)) {
            request.setGroupID(phyID);
        }
        // Every failure path below collapses into null: a thrown exception, a null response or a
        // non-zero result. Callers can tell them apart only from the logs.
        try {
            response = RemoteInstFactory.getScalingInst().describeAutoScalingGroups(request);
        }
        catch (Exception e) {
            LOGGER.error("call IScaling.describeAutoScalingGroups error", e);
            return null;
        }
        if (response == null) {
            LOGGER.error("call IScaling.describeAutoScalingGroups, response is null");
            return null;
        }
        if (response.getResult() != 0) {
            LOGGER.error("selectByPhysicalID failed, response : {}", response);
            return null;
        }
        
        LOGGER.debug("Leave get ScalingGroup resources.");
        // The list comes straight from the response and may itself be null or empty, which is why
        // the caller checks both.
        return response.getAutoScalingGroups();
    }

	@Override
	public IsStackCanOperateResponse isScalingCanDel(List<String> scalingIDs) {
		LOGGER.debug("Enter isScalingCanOperate, scalingIDs : {}", scalingIDs);
		IsStackCanOperateResponse retRsp = new IsStackCanOperateResponse();

		// A null list is an error with code 5100001 and the matching message. An empty list, by
		// contrast, succeeds, because there is nothing to check.
		if (scalingIDs == null) {
			LOGGER.error("isScalingCanDel : scalingIDs is null");
			retRsp.setResult(5100001);
			retRsp.setErrMsg(ErrorMsgHelper.getErrorMsg(
					5100001));
			return retRsp;
		}

		if (scalingIDs.isEmpty()) {
			LOGGER.debug("isScalingCanDel : scalingIDs is empty, return true");
			retRsp.setResult(0);
			return retRsp;
		}

		IsSGEnabledToDelRequest request = null;
		IsSGEnabledToDelResponse response = null;
		try {
			// Groups are checked in list order, and the loop stops at the first failure. For
			// example, with [a, b, c], if b returns result 7, c is never queried, and retRsp
			// carries 7 along with b's message and params.
			for (String id : scalingIDs) {
				request = new IsSGEnabledToDelRequest();
				request.setGroupId(id);
				response = null;
				response = RemoteInstFactory.getScalingInst()
						.isSGEnabledToDel(request);
				// A null remote response is reported as -1 with no message set.
				if (response == null) {
					LOGGER.error("call IScaling.isSGEnabledToDel failed, response is null");
					retRsp.setResult(-1);
					return retRsp;
				}
				// Here a zero result alone counts as deletable; the remote result, message and
				// params are passed through unchanged.
				if (response.getResult() != 0) {
					retRsp.setResult(response.getResult());
					retRsp.setErrMsg(response.getErrMsg());
					retRsp.setParams(response.getParams());
					return retRsp;
				}
			}
		} catch (Exception e) {
			LOGGER.error("call IScaling.isSGEnabledToDel error", e);
			retRsp.setResult(5100003);
			retRsp.setErrMsg(ErrorMsgHelper.getErrorMsg(
					5100003));
			return retRsp;
		}

		LOGGER.debug("Leave isScalingCanDel");
		// Success is reported only after every group in the list has returned result 0.
		retRsp.setResult(0);
		return retRsp;

	}

	@Override
	public IsStackCanOperateResponse isScalingCanStop(List<String> scalingIDs) {
		LOGGER.debug("Enter isScalingCanOperate, scalingIDs : {}", scalingIDs);
		IsStackCanOperateResponse retRsp = new IsStackCanOperateResponse();

		// Null and empty input follow the same rules as the delete check, although the empty case
		// logs under the delete check's name.
		if (scalingIDs == null) {
			LOGGER.error("isScalingCanStop : scalingIDs is null");
			retRsp.setResult(5100001);
			retRsp.setErrMsg(ErrorMsgHelper.getErrorMsg(
					5100001));
			return retRsp;
		}

		if (scalingIDs.isEmpty()) {
			LOGGER.debug("isScalingCanDel : scalingIDs is empty, return true");
			retRsp.setResult(0);
			return retRsp;
		}
		IsSGEnabledToStopRequest request = null;
		IsSGEnabledToStopResponse response = null;
		try {
			// As in the delete check, groups are queried in order, and the first refusal or error
			// ends the loop.
			for (String id : scalingIDs) {
				request = new IsSGEnabledToStopRequest();
				request.setGroupId(id);
				response = null;
				response = RemoteInstFactory.getScalingInst()
						.isSGEnabledToStop(request);
				if (response == null) {
					LOGGER.error("call IScaling.isSGEnabledToStop failed, response is null");
					// A null remote response is reported as -1 with no message set.
					retRsp.setResult(-1);
					return retRsp;
				}
				// Unlike the delete check, this also stops at a group that is not enabled to stop.
				// The remote message and params are passed through as they are, and so is a non-zero
				// remote result. A refusal that carries result 0 is reported as -1.
				if (response.getResult() != 0 || !response.isEnabled()) {
					retRsp.setResult(response.getResult() != 0 ? response.getResult() : -1);
					retRsp.setErrMsg(response.getErrMsg());
					retRsp.setParams(response.getParams());
					return retRsp;
				}
			}
		} catch (Exception e) {
			// Exceptions are mapped to 5100003 exactly as in the delete check.
			LOGGER.error("call IScaling.isSGEnabledToStop error", e);
			retRsp.setResult(5100003);
			retRsp.setErrMsg(ErrorMsgHelper.getErrorMsg(
					5100003));
			return retRsp;
		}

		LOGGER.debug("Leave isScalingCanStop");
		// Success is reached only when every group returned result 0 and reported itself enabled
		// to stop.
		retRsp.setResult(0);
		return retRsp;
	}

	@Override
	public void createCustomizeResource(CustomizeResourceInfo createInfo) {
		
	}

}
