/*
 * Starts one VM resource and waits until it reports running. start first reads the resource's
 * attribute map through DescribeVmInstanceService to get its instance ID and VM ID for logs and
 * error parameters. It then sends a start request through the VM adapter service and polls the run
 * state with queryVmRunningStatus, turning each non-zero poll result into a StackException.
 */
package com.misator.ame.vminstance.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.AppPropertyHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.vmadapter.itfc.IVmAdapterInnerService;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;
import com.misator.ame.vmadapter.itfc.request.StartVmRequest;
import com.misator.ame.vmadapter.itfc.response.StartVmResponse;
import com.misator.ame.vminstance.business.model.QueryVmRuningStatusResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.wcc.framework.log.AppLogger;

public class StartVmInstanceService extends VmInstanceCommonService {

	private static final AppLogger LOGGER = AppLogger.getInstance(StartVmInstanceService.class);

	/**
	 * Upper bound for the wait, read once when the class loads from max_query_startvm_timeout with
	 * 1800000 as the default; the poll count below is derived from it.
	 */
	private static int maxQueryStartVmTimeout = AppPropertyHelper.getAppIntProperties("max_query_startvm_timeout",
			1800000);

	public void start(String resourcePhyID, StackEnvironment stackEnv) throws StackException {
		LOGGER.debug("enter start, resourcePhyID({})", resourcePhyID);

		checkStackEnv(stackEnv);

		if (StringHelper.isNullOrEmpty(resourcePhyID)) {
			LOGGER.error("input parameter resourcePhyID is null or empty.");
			throw new StackException(5100003, "resourcePhyID is null or empty.");
		}

		DescribeVmInstanceService describeVmInstanceService = new DescribeVmInstanceService();
		Map<String, VmResourceBean> mapRes = describeVmInstanceService
				.getResourceAttrByPhyIdStackId(resourcePhyID, stackEnv.getStackId());
		if (mapRes == null) {
			LOGGER.error("start vminstance error, vminstance resource is null.");
			throw new StackException(5100003, "vminstance resource is null.");
		}

		String vmInstanceID = getVmResourceValue(mapRes, "VmInstanceID");
		// VmID is read with the WithoutException helper and used only in logs and as an error
		// parameter, whereas VmInstanceID is read with getVmResourceValue.
		String vmID = getVmResourceValueWithoutException(mapRes, "VmID");

		LOGGER.debug("begin start vm, resourcePhyID({}), vmInstanceID({}), vmID({})",
				new Object[] { resourcePhyID, vmInstanceID, vmID });

		StartVmRequest startVMRequest = new StartVmRequest(stackEnv.getStackId(), stackEnv.getUserInfo().getUserID(),
				stackEnv.getUserInfo().getUserRole());

		// The start request lists the physical resource ID, not the instance ID looked up above,
		// and the same list is reused for polling.
		List<String> list = new ArrayList<>(1);
		list.add(resourcePhyID);
		startVMRequest.setVmList(list);

		StartVmResponse response = null;

		try {
			response = InternalServiceFactory.newService(IVmAdapterInnerService.class).startVm(startVMRequest);
		} catch (Exception e) {
			LOGGER.error("start vm failed, startVm({}) exception", list);
			throw new StackException(5100003, "start vm failed, startVm(startVMRequest) exception",
					e);
		}

		if (null == response) {
			LOGGER.error("start vm failed, startVm({}) return null.", list);
			throw new StackException(5100003, "start vm failed, startVm return null.");
		}
		// The adapter's non-zero error code is rethrown unchanged, with the VM ID as the message
		// parameter.
		if (response.getErrorCode() != 0) {
			LOGGER.error("start vm failed, startVm:{} is failed for vmInstanceID({}).",
					new Object[] { response.getErrorCode(), vmInstanceID });
			throw new StackException(response.getErrorCode(), new String[] { vmID },
					("start vm failed, startVm failed:" + response.getErrorCode()));
		}

		// 轮询虚拟机运行状态，次数由最大超时时间换算
		QueryVmRuningStatusResponse result = queryVmRunningStatus(list, stackEnv, "running",
				StackResourceStatus.STATUS_START_FAILED.toString(), (maxQueryStartVmTimeout / 10000 + 1),
				5102722);
		// The poll count is maxQueryStartVmTimeout / 10000 + 1, so the default 1800000 gives 181.
		// Result 0 means running; -1 maps to 5102722, 1 to the timeout code 5102754, and any other
		// value is rethrown as its own code with the response's params.
		if (result.getResult() == -1) {
			LOGGER.error("Start vm failed ({}), vmId:{}", new Object[] { maxQueryStartVmTimeout, vmID });
			throw new StackException(5102722, new String[] { vmID }, "start vm failed");

		} else if (result.getResult() == 1) {
			LOGGER.error("Start vm over max time ({}), vmId:{}", new Object[] { maxQueryStartVmTimeout, vmID });
			throw new StackException(5102754, new String[] { vmID }, "start vm timeout");
		} else if (result.getResult() != 0) {
			LOGGER.error("Start vm error, vmId:{}", vmID);
			throw new StackException(result.getResult(), result.getParams(), "start vm error");
		}

		LOGGER.debug("end start vm, resourcePhyID({}), vmInstanceID({})", new Object[] { resourcePhyID, vmInstanceID });
	}
}
