/*
 * Creates one VM through the IRM VM service for a stack resource. createVmInstanceFromIrm first
 * saves the VM's basic record as CREATE_IN_PROGRESS, builds an ApplyVmRequest with
 * builderApplyVmRequest, sets the user, name prefix and master task ID on it, and calls applyVm.
 * buildVmResourceInfo then turns the response into a map of named attributes, which is saved to
 * the database. The returned VMTask carries the instance ID and task URI from that map. Any
 * failure along the way is raised as a StackException.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorCodeConvert;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.taskcenter.service.TaskCenterHelper;
import com.misator.ame.vmadapter.business.model.VMTask;
import com.misator.ame.vmadapter.itfc.model.CreateVmInfo;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;
import com.misator.ame.vmadapter.repository.VmInstanceDBAccessor;
import com.misator.ame.vmtemplate.business.constants.VMTemplateData;
import com.misator.extern.irm.rpool.vm.model.VMPolicyEnum;
import com.misator.extern.irm.rpool.vm.model.VmCreateSpec;
import com.misator.extern.irm.rpool.vm.model.request.ApplyVmRequest;
import com.misator.extern.irm.rpool.vm.model.response.ApplyVmResponse;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.vm.model.VmAttribute;
import com.huawei.goku.driver.virtualres.business.vm.model.VmCustomizationSpec;
import com.huawei.goku.driver.virtualres.business.vm.model.response.CommonAsynResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * 使用irm创建vm
 * 
 */
public abstract class CreateVmFromIrm {

	/**
	 * LOGGER.
	 */
	private AppLogger LOGGER = AppLogger.getInstance(CreateVmFromIrm.class);

	/**
	 * The accessor is looked up from DaoFactory once per instance; both database writes in
	 * createVmInstanceFromIrm go through it.
	 */
	private final VmInstanceDBAccessor VM_DB_ACCESS = (VmInstanceDBAccessor) DaoFactory.getDaoObject(VmInstanceDBAccessor.class);

	/**
	 * VM类型的资源的创建 将vm信息存储进数据库，然后调用irm创建vm，获得vm的信息存数据库
	 * 
	 * @param phyID
	 * @param templateData
	 * @param stackID
	 * @param createVmInfo
	 * @param userID
	 * @throws StackException 
	 */
	public VMTask createVmInstanceFromIrm(String phyID, VMTemplateData templateData, String stackID,
			CreateVmInfo createVmInfo, String userID) throws StackException {
		// 1.将vm信息先存数据库
		VM_DB_ACCESS.saveVmInstanceBasicInfo(phyID, templateData.getVmTemplateUUID(), templateData.getName(),
				templateData.getDescription(), createVmInfo.getResourceKey(),
				StackResourceStatus.CREATE_IN_PROGRESS.getValue());

		// 2. 构造请求
		ApplyVmRequest applyVmRequest = builderApplyVmRequest(stackID, templateData,
				createVmInfo.getVdcID());
		// Replaces the "-1" user ID that builderApplyVmRequest puts on every request.
		applyVmRequest.setUserId(userID);

		ApplyVmResponse applyVmResponse = null;

		// The template name is used in the failure logs and as the suffix of the VM name prefix.
		String names = templateData.getName();
		try {
			// 调用goku创建一个vm

			long taskID = TaskCenterHelper.getTaskID("-1");

			// A task ID of -1 means no master task could be obtained, so the VM is not requested.
			if (taskID == -1L) {
				LOGGER.error("getTaskID from task center error");
				throw new StackException(5100003, "getTaskID from task center error");
			}
			List<String> vmNames = new ArrayList<String>();
			// The prefix joins the application name and the template name, e.g. appName "shop" and
			// template "web" give "shop-web". This list replaces the one holding only the template
			// name that the builder set.
			vmNames.add(createVmInfo.getAppName() + "-" + names);
			applyVmRequest.setVmNamePrefixList(vmNames);
			applyVmRequest.setMasterTaskId(taskID);

			// ResourceOperationException is handled on its own so that its IRM code can be kept;
			// any other failure, including the StackException thrown above for a missing task ID,
			// ends in the generic handler with code 5100003.
			applyVmResponse = RemoteInstFactory.getVMServiceInst().applyVm(applyVmRequest);
		} catch (ResourceOperationException e) {
			String retCode = e.getCode();
			LOGGER.error("apply vm failed, applyVm:{} failed for vmName({}).", new Object[]{retCode, names});
			// The IRM string code is converted to the integer code of the StackException, with
			// 5102719 also passed to the converter.
			int iRetCode = ErrorCodeConvert.convertIRMCode("applyVm", retCode,
					5102719);
			throw new StackException(iRetCode, "apply vm failed, applyVm() failed.", e);
		} catch (Exception e1) {
			LOGGER.error("apply vm failed, applyVm failed for vmName({}).", names);
			throw new StackException(5100003, "apply vm failed, applyVm exception", e1);
		}

		// A null response is treated as a failure, like an exception.
		if (applyVmResponse == null) {
			LOGGER.error("apply vm failed, applyVm return null.");
			throw new StackException(5100003, "apply vm failed, applyVm return null.");
		}
		// 4. 调用后result
		Map<String, VmResourceBean> mapRes = buildVmResourceInfo(applyVmResponse, templateData);

		// A null map means the response had no usable VM instance, URN or task ID.
		if (mapRes == null) {
			throw new StackException(5100003, "apply vm failed, invalid vm resource info.");
		}

		// 5.更新VM属性
		VM_DB_ACCESS.saveVMInstanceAttrData(phyID, mapRes, templateData.getVmTemplateUUID(),
				createVmInfo.getResourceKey());
		
        //return result
		return new VMTask(mapRes.get("VmInstanceID").getValue(), mapRes.get("VmTaskUri").getValue());
	}

	/**
	 * 构造vm运营请求实例.
	 * 
	 * @param stackID
	 * @param vmTemplateData
	 * @return
	 * @throws StackException
	 */
	private ApplyVmRequest builderApplyVmRequest(String stackID, VMTemplateData vmTemplateData,
			String vdcID) throws StackException {
		// The user ID, the name prefix list and the master task ID set here are changed by
		// createVmInstanceFromIrm after this returns.
		ApplyVmRequest applyVmRequest = new ApplyVmRequest();
		
		applyVmRequest.setUserId("-1");
		applyVmRequest.setAppId(stackID);

		VMTemplateData operData = new VMTemplateData();
		// The create spec is derived from the template data through a new VMTemplateData instance.
		VmCreateSpec vmCreateSpec = operData.getVmCreateSpecFromVmTemplate(vmTemplateData);
		VmAttribute attr=new VmAttribute();
		// HA is switched on for every VM requested here, and this attribute replaces any the spec
		// already had.
		attr.setIsEnableHa(true);
		vmCreateSpec.setAttribute(attr);
		applyVmRequest.setVmCreateSpec(vmCreateSpec);

		applyVmRequest.setVmTelmplateId(vmTemplateData.getVmTemplateID());
		applyVmRequest.setTenantId(vdcID);
		// Exactly one VM is asked for, so buildVmResourceInfo reads a single usable entry from the
		// response.
		applyVmRequest.setVmNuber(1);
		applyVmRequest.setPolicy(VMPolicyEnum.ManageOne);

		List<String> names = new ArrayList<String>(1);
		names.add(vmTemplateData.getName());
		applyVmRequest.setVmNamePrefixList(names);
		
		String computerName = vmTemplateData.getComputerName();
		// Host name customization is only added when the template gives a non-empty computer name.
		if (!StringHelper.isNullOrEmpty(computerName)) {
			VmCustomizationSpec customSpec = new VmCustomizationSpec();
			customSpec.setHostName(computerName);
			applyVmRequest.setVmCustomSpec(customSpec);
		}
		return applyVmRequest;
	}

	/**
	 * 构造vm资源元数据
	 * 
	 * @param applyVmResponse
	 * @param templateData
	 * @return
	 */
	private Map<String, VmResourceBean> buildVmResourceInfo(ApplyVmResponse applyVmResponse,
			VMTemplateData templateData) {
		// The VM info map is keyed by VM instance ID, with the asynchronous response for that VM
		// as the value.
		Map<String, CommonAsynResponse> vmInfo = applyVmResponse.getVmInfo();
		Set<Map.Entry<String, CommonAsynResponse>> set = vmInfo.entrySet();
		CommonAsynResponse asynResp = null;

		String taskUri = applyVmResponse.getTaskId();

		String vmInstance = null;
		String vmUrn = null;
		// Entries with an empty key or a null response are skipped. The first entry that has a
		// non-empty URN ends the loop, and an empty URN stops the whole build with null.
		for (Iterator<Map.Entry<String, CommonAsynResponse>> it = set.iterator(); (it.hasNext());) {
			Map.Entry<String, CommonAsynResponse> entry = it.next();
			vmInstance = entry.getKey();
			asynResp = entry.getValue();
			if (StringHelper.isNullOrEmpty(vmInstance)) {
				LOGGER.error("vmInstance:{} is null or empty.", vmInstance);
				continue;
			}

			if (asynResp == null) {
				continue;
			}
			if (StringHelper.isNullOrEmpty(asynResp.getUrn())) {
				LOGGER.error("asynResp.getTaskUri:{} is empty", asynResp.getTaskUri());
				return null;
			}

			if (StringHelper.isNullOrEmpty(asynResp.getUrn())) {
				LOGGER.error("asynResp.getUrn:{} is empty", asynResp.getUrn());
				return null;
			}

			vmUrn = asynResp.getUrn();
			break;
		}

		// The result needs a VM instance with a URN and the response task ID. Without them the
		// caller gets no map.
		if (StringHelper.isNullOrEmpty(vmInstance) || StringHelper.isNullOrEmpty(taskUri)
				|| StringHelper.isNullOrEmpty(vmUrn)) {
			LOGGER.error("vminstance({}) or taskUri({}) is invalid", new Object[]{vmInstance, taskUri});
			return null;
		}

		String vmInstanceName = null;
		// The name is optional: with no name map, or no entry for this instance, VmInstanceName
		// holds null.
		Map<String, String> vmNameMap = applyVmResponse.getVmNames();
		if (vmNameMap != null && !vmNameMap.isEmpty()) {
			vmInstanceName = vmNameMap.get(vmInstance);
		}

		// createVmInstanceFromIrm reads VmInstanceID and VmTaskUri from this map. All five entries
		// go to saveVMInstanceAttrData, each typed "String".
		Map<String, VmResourceBean> mapRes = new HashMap<String, VmResourceBean>();
		mapRes.put("VmInstanceName", new VmResourceBean(vmInstanceName,"String"));
		mapRes.put("VmInstanceID", new VmResourceBean(vmInstance,"String"));
		mapRes.put("VmTaskUri", new VmResourceBean(taskUri,"String"));
		// VmID holds the resource ID that StringHelper extracts from the VM's IRM URN.
		mapRes.put("VmID", new VmResourceBean(StringHelper.getRidFromIrmUrn(vmUrn),"String"));
		mapRes.put("MainNic", new VmResourceBean(templateData.getMainNic(),"String"));

		return mapRes;
	}
    
}
