/*
 * Adapter that plugs VM template resources, under the type name GM::VmTemplate, into the generic
 * stack resource interface. The methods that do work each build a new business service object per
 * call and delegate to it: check, create, delete, status update, describe lookups and topology.
 * The class therefore holds no state apart from its logger. Only Status and PhysicalID are
 * accepted as referable attributes.
 */
package com.misator.ame.vmtemplate.service;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.common.business.model.CustomizeResourceInfo;
import com.misator.ame.common.business.model.ResourceCreateInfo;
import com.misator.ame.common.business.model.ResourceUpdateParamsInfo;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.common.StackResAttribute;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;
import com.misator.ame.vmtemplate.business.impl.CheckVmTemplateService;
import com.misator.ame.vmtemplate.business.impl.CreateVmTemplateService;
import com.misator.ame.vmtemplate.business.impl.DeleteVmTemplateService;
import com.misator.ame.vmtemplate.business.impl.DescribeVmTemplateService;
import com.misator.ame.vmtemplate.business.impl.UpdateVmTemplateService;
import com.misator.ame.vmtemplate.business.impl.VmTemplateTopoService;
import com.misator.ame.vmtemplate.itfc.VmTemplateInnerService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;

import org.wcc.framework.log.AppLogger;

public class VmtemplateInnerServiceImpl implements VmTemplateInnerService {

	private final AppLogger LOGGER = AppLogger.getInstance(VmtemplateInnerServiceImpl.class);

	@Override
	public String getType() {
		return "GM::VmTemplate";
	}

	@Override
	public void check(TemplateResource tRes, Map<String, TemplateResource> sources, StackEnvironment stackEnv)
			throws StackException {

		// A new checker is created for every call, so no validation state carries over from one
		// resource to the next.
		CheckVmTemplateService ctvts = new CheckVmTemplateService();
		ctvts.check(tRes, sources, stackEnv);
	}

	@Override
	public boolean containAttr(String refAttr) {
		// Names are compared case-sensitively. Any other name, including null, is logged as a
		// warning and rejected.
		if ("Status".equals(refAttr)) {
			return true;
		}
		if ("PhysicalID".equals(refAttr)) {
			return true;
		}

		LOGGER.warn("it does not contains refAttr({})", refAttr);
		return false;
	}

	@Override
	public String create(ResourceCreateInfo createInfo) throws StackException {

		CreateVmTemplateService cvts = new CreateVmTemplateService();
		cvts.create(createInfo);

		// The physical id is read from createInfo after cvts.create returns, so the result is
		// whatever phyID that object holds at that point.
		return createInfo.getPhyID();

	}

	@Override
	public String getAttr(String resourcePhyID, String attrName, StackEnvironment stackEnv) throws StackException {

		// A null physical id is rejected with StackException code 5100003 before anything else
		// runs.
		if (null == resourcePhyID) {
			throw new StackException(5100003, "resourcePhyID is null.");
		}

		return null;
	}

	@Override
	public void delete(String resourcePhyID, StackEnvironment stackEnv, boolean forceDelete, boolean removeRelat)
			throws StackException {

		DeleteVmTemplateService dtvts = new DeleteVmTemplateService();

		// removeRelat is not passed on; only the id, the environment and the forceDelete flag
		// reach the delete service.
		dtvts.delete(resourcePhyID, stackEnv, forceDelete);

	}

	@Override
	public void start(String resourcePhyID, StackEnvironment stackEnv) throws StackException {

	}

	@Override
	public void stop(String resourcePhyID, StackEnvironment stackEnv) throws StackException {

	}

	@Override
	public StackResAttribute describe(String resourcePhyID, StackEnvironment stackEnv) throws StackException {
		return null;
	}

	@Override
	public void updateResourceStatus(ResourceUpdateParamsInfo updateInfo) throws StackException {
		// Status updates go straight through to UpdateVmTemplateService with the same info object.
		UpdateVmTemplateService uvts = new UpdateVmTemplateService();
		uvts.updateResourceStatus(updateInfo);
	}

	@Override
	public int getCountsByResourceId(String resourceId) throws StackException {

		// Counts and lookups are answered entirely by DescribeVmTemplateService; this class adds
		// no checks or caching around them.
		DescribeVmTemplateService dvts = new DescribeVmTemplateService();

		return dvts.getCountsByResourceId(resourceId);
	}

	@Override
	public List<StackResourceInfo> getResourceByKey(String stackId, String resourceId, String resourceKey)
			throws StackException {

		DescribeVmTemplateService dvts = new DescribeVmTemplateService();

		return dvts.getResourceByKey(stackId, resourceId, resourceKey);

	}

	@Override
	public void createCustomizeResource(CustomizeResourceInfo createInfo) {

	}

	@Override
	public Map<String, VmResourceBean> getResourceAttrByPhyIdStackId(String resourcePhyId, String stackId)
			throws StackException {

		return null;
	}

	@Override
	public StackResourceInfo selectByPhysicalID(String stackID, String phyID) {

		DescribeVmTemplateService dvts = new DescribeVmTemplateService();

		return dvts.selectByPhysicalID(stackID, phyID);
	}

	@Override
	public Map<String, Object> getResourceTopoInfo(List<String> resourceID, JSONArray connections, StackEnvironment stackEnv,
                                                   Set<String> networkResKeyIdSet, Map<String, String> netResIdMap2NetResKey,
                                                   Map<String, String> vmResKeyMap2NetResKey, Map<String, String> sgResKeyMap2NetResKey) throws StackException {
		return new HashMap<>();
	}

	@Override
	public Map<String, Object> getInsTopoInfoFromVMTemplate(String vmTemplateId) throws StackException {

		VmTemplateTopoService vmts = new VmTemplateTopoService();

		// Topology for a template id is built entirely by VmTemplateTopoService, and any
		// StackException it throws passes through unchanged.
		return vmts.getInsTopoInfoFromVMTemplate(vmTemplateId);
	}

}
