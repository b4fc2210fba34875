/*
 * Gives callers a synchronous front end for virtual machine work: create, delete, start, stop and
 * hibernate, plus queries on VM records, IRM-side VM state, software install progress and
 * load-balancer bindings. The lifecycle methods check the request, mark the listed VMs as updating
 * where needed, and hand the work to an async runner backed by an executor from VmExecutorFactory,
 * so a zero error code only means the work was accepted. The query methods read VM rows through
 * VM_DB_ACCESS, ask the IRM layer through VmInstanceMgt or the remote VM service, and merge the
 * results with confirmIRMVmInfo2AMEVmInfo. Install tracking relies on InstallInfoDBAccessor rows
 * that are read, aged out and deleted as callers poll. Most failures come back as error codes on
 * the response object, but some paths return null or throw AMEException.
 */
package com.misator.ame.vmadapter.service;

import com.misator.ame.application.business.impl.task.AppRegisterImpl;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.business.impl.SSPResponseMsgFactoryImpl;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.types.AmeEventType;
import com.misator.ame.deployment.itfc.stack.model.types.ResourceStatus;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.taskcenter.service.TaskCenterHelper;
import com.misator.ame.vlb.itfc.IVLBInnerService;
import com.misator.ame.vlb.model.IpBindVlbInfo;
import com.misator.ame.vlb.model.request.UpdateVmBindVlbReqest;
import com.misator.ame.vlb.model.response.UpdateVmBindVlbResponse;
import com.misator.ame.vlb.repository.IPBindInfoDBAccessor;
import com.misator.ame.vlb.repository.db.model.IPBindInfoBean;
import com.misator.ame.vmadapter.business.constants.TheadPoolExecuterType;
import com.misator.ame.vmadapter.business.impl.BatchInstallSoftwareAsync;
import com.misator.ame.vmadapter.business.impl.CheckRequest;
import com.misator.ame.vmadapter.business.impl.CreateVmInstanceAsyncPool;
import com.misator.ame.vmadapter.business.impl.DeleteVmInstanceAsyncPool;
import com.misator.ame.vmadapter.business.impl.HibernateVmInstanceAsyncPool;
import com.misator.ame.vmadapter.business.impl.StartVmInstanceAsyncPool;
import com.misator.ame.vmadapter.business.impl.StopVmInstanceAsyncPool;
import com.misator.ame.vmadapter.business.impl.UpdateVmVlbThread;
import com.misator.ame.vmadapter.business.impl.VmAdapterCommonService;
import com.misator.ame.vmadapter.business.impl.VmExecutorFactory;
import com.misator.ame.vmadapter.business.impl.VmInfoManager;
import com.misator.ame.vmadapter.business.impl.VmInstanceMgt;
import com.misator.ame.vmadapter.itfc.IVmAdapter;
import com.misator.ame.vmadapter.itfc.model.BatchInstallInfos;
import com.misator.ame.vmadapter.itfc.model.InstallStatus;
import com.misator.ame.vmadapter.itfc.model.NicInfo;
import com.misator.ame.vmadapter.itfc.model.SoftwareInstallInfoBean;
import com.misator.ame.vmadapter.itfc.model.VmInfoIrm;
import com.misator.ame.vmadapter.itfc.model.VmInstanceDetailInfo;
import com.misator.ame.vmadapter.itfc.model.VmInstanceInfo;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;
import com.misator.ame.vmadapter.itfc.request.BatchInstallSoftwareRequest;
import com.misator.ame.vmadapter.itfc.request.CreateVmRequest;
import com.misator.ame.vmadapter.itfc.request.DeleteVmRequest;
import com.misator.ame.vmadapter.itfc.request.DescribeInstallInfoRequest;
import com.misator.ame.vmadapter.itfc.request.DescribeVmAttributeRequest;
import com.misator.ame.vmadapter.itfc.request.DescribeVmDetailInfoRequest;
import com.misator.ame.vmadapter.itfc.request.DescribeVmInfoByStackOrVdcRequest;
import com.misator.ame.vmadapter.itfc.request.GetIpByNicNameRequest;
import com.misator.ame.vmadapter.itfc.request.HibernateVmRequest;
import com.misator.ame.vmadapter.itfc.request.QueryInstallTaskRequest;
import com.misator.ame.vmadapter.itfc.request.StartVmRequest;
import com.misator.ame.vmadapter.itfc.request.StopAllRunningVMsInStacksReq;
import com.misator.ame.vmadapter.itfc.request.StopVmRequest;
import com.misator.ame.vmadapter.itfc.response.BatchInstallSoftwareReponse;
import com.misator.ame.vmadapter.itfc.response.CreateVmResponse;
import com.misator.ame.vmadapter.itfc.response.DeleteVmResponse;
import com.misator.ame.vmadapter.itfc.response.DescribeInstallInfoResponse;
import com.misator.ame.vmadapter.itfc.response.DescribeVmAttributeResponse;
import com.misator.ame.vmadapter.itfc.response.DescribeVmDetailInfoResponse;
import com.misator.ame.vmadapter.itfc.response.DescribeVmInfoByStackOrVdcResponse;
import com.misator.ame.vmadapter.itfc.response.DescribeVmResponse;
import com.misator.ame.vmadapter.itfc.response.GetIpByNicNameResponse;
import com.misator.ame.vmadapter.itfc.response.HibernateVmResponse;
import com.misator.ame.vmadapter.itfc.response.QueryInstallTaskResponse;
import com.misator.ame.vmadapter.itfc.response.StartVmResponse;
import com.misator.ame.vmadapter.itfc.response.StopAllRunningVMsInStacksRes;
import com.misator.ame.vmadapter.itfc.response.StopVmResponse;
import com.misator.ame.vmadapter.repository.InstallInfoDBAccessor;
import com.misator.ame.vmadapter.repository.VmInstanceDBAccessor;
import com.misator.ame.vmadapter.repository.db.model.VMInstanceBean;
import com.misator.extern.irm.rpool.vm.model.request.ListVmInfoRequest;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.vm.model.Nic;
import com.huawei.goku.driver.virtualres.business.vm.model.VMOprMode;
import com.huawei.goku.driver.virtualres.business.vm.model.VmConfig;
import com.huawei.goku.driver.virtualres.business.vm.model.VmInfo;
import com.huawei.goku.driver.virtualres.business.vm.model.VmStatus;
import com.huawei.goku.driver.virtualres.business.vm.model.response.ListVmInfoResponse;
import com.huawei.goku.driver.virtualres.business.vt.model.common.ResultCodeIRMOnly;
import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;
import org.wcc.framework.util.UUIDGenerator;

/**
 * Holds no per-request state. The only instance fields are the DAO handles and the executor
 * factory, which every call reuses.
 */
public class VmAdapterImpl implements IVmAdapter {
	
	private static final AppLogger LOGGER = AppLogger.getInstance(VmAdapterImpl.class);	
	/**
	 * DAO for VM instance rows. describeVmInfoByInstanceIds, describeVmInfo(List) and
	 * getRunningVmsInStack read through it.
	 */
	private final VmInstanceDBAccessor VM_DB_ACCESS = (VmInstanceDBAccessor) DaoFactory.getDaoObject(VmInstanceDBAccessor.class);
	/**
	 * Used only by batchSelectStatus, to read stored IP-to-VLB binding rows in a single batch.
	 */
	private final IPBindInfoDBAccessor ipBindAccessor = (IPBindInfoDBAccessor) DaoFactory.getDaoObject(IPBindInfoDBAccessor.class);
	/**
	 * Used only by updateVmBindVlb, to resolve the request's app ID to a StackInfo before a task
	 * is registered.
	 */
	private StackDaoImpl instanceDao = (StackDaoImpl) DaoFactory.getDaoObject(StackDaoImpl.class);
	
	/**
	 * Supplies a separate executor for each operation kind, keyed by TheadPoolExecuterType, so
	 * create, delete, start, stop, hibernate and batch install each run on their own pool.
	 */
	VmExecutorFactory executorFactory = VmExecutorFactory.getInstance();

	/**
	 * Checks the request, then starts creation in the background. Unlike delete, start and stop,
	 * it does not first mark any VM as updating.
	 */
	@Override
	public CreateVmResponse createVm(CreateVmRequest request) {
		LOGGER.debug("start createVm, request={}", request);
		CreateVmResponse response = new CreateVmResponse();
		
		// A request that fails CheckRequest gets error code 5100003, and nothing is scheduled.
		if (!CheckRequest.checkCreateVmRequestValid(request)) {
			LOGGER.error("createVm response is null");
			response.setErrorCode(5100003);
			response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100003));
			return response;
		}
		
		// create VM instance
		String threadName = new StringBuilder("createVm-").append(request.getStackID()).append("-").append(StringHelper.randomString()).toString();
		// The runner's name looks like "createVm-<stackID>-<random>". The random suffix keeps two
		// creates on the same stack from sharing a name.
		CreateVmInstanceAsyncPool threadRunner = new CreateVmInstanceAsyncPool(threadName, executorFactory.getExecutor(TheadPoolExecuterType.CREATE_VM), request);
		// start() returns at once. Failures during creation never reach this response, so the
		// success code below only confirms the request was handed off.
		threadRunner.start();
		
		response.setErrorCode(0);
		response.setErrorMsg(ErrorMsgHelper.getErrorMsg(0));
		LOGGER.debug("end createVm, response={}", response);
		return response;
	}

	/**
	 * Validates, switches the listed VMs to the updating status, and only then schedules the
	 * delete runner.
	 */
	@Override
	public DeleteVmResponse deleteVm(DeleteVmRequest request) {
		LOGGER.debug("start deleteVm, request={}", request);
		DeleteVmResponse response = new DeleteVmResponse();
		
		if (!CheckRequest.checkDeleteVmRequest(request)) {
			LOGGER.error("deleteVm response is null");
			response.setErrorCode(5100003);
			response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100003));
			return response;
		}
		
		try {
			// The status change runs synchronously, before any thread is started. If it throws,
			// the method returns 5100003 and no delete is attempted.
			VmInfoManager.updateVmsStatusToUpdating(request.getVmList());
		} catch (StackException e) {
			LOGGER.error("deleteVm, deleteVmsStatusToUpdating failed.");
			response.setErrorCode(5100003);
			response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100003));
			return response;
		} catch (Exception e) {
			// Covers any non-StackException failure of the status update and gives the same
			// 5100003 result as the StackException branch.
			LOGGER.error("deleteVm, deleteVmsStatusToUpdating failed.");
			response.setErrorCode(5100003);
			response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100003));
			return response;
		}
		
		String threadName = new StringBuilder("deleteVm-").append(request.getStackID()).append("-").append(StringHelper.randomString()).toString();
		// Runs on the DELETE_VM executor. The runner gets the whole request, so it sees the same
		// VM list that was just marked updating.
		DeleteVmInstanceAsyncPool threadRunner = new DeleteVmInstanceAsyncPool(threadName, executorFactory.getExecutor(TheadPoolExecuterType.DELETE_VM), request);
		threadRunner.start();
		
		response.setErrorCode(0);
		response.setErrorMsg(ErrorMsgHelper.getErrorMsg(0));
		LOGGER.debug("end deleteVm, response={}", response);
		return response;
	}

	/**
	 * Same three steps as deleteVm: validate, mark the listed VMs updating, then start the async
	 * runner on the START_VM executor.
	 */
	@Override
	public StartVmResponse startVm(StartVmRequest request) {
		LOGGER.debug("start startVm, request={}", request);
		StartVmResponse response = new StartVmResponse();
		
		if (!CheckRequest.checkStartVmRequest(request)) {
			LOGGER.error("startVm response is null");
			response.setErrorCode(5100003);
			response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100003));
			return response;
		}
		
		try {
			// If this update fails, the caller gets 5100003 and the start runner is never created.
			VmInfoManager.updateVmsStatusToUpdating(request.getVmList());
		} catch (StackException e) {
			LOGGER.error("startVm, updateVmsStatusToUpdating failed.");
			response.setErrorCode(5100003);
			response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100003));
			return response;
		} catch (Exception e) {
			LOGGER.error("startVm, updateVmsStatusToUpdating failed.");
			response.setErrorCode(5100003);
			response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100003));
			return response;
		}
		
		// start VM instance
		String threadName = new StringBuilder("stopVm-").append(request.getStackID()).append("-").append(StringHelper.randomString()).toString();
		// The runner is given the START_VM executor. The thread name is built on the preceding
		// line from the stack ID and a random string.
		StartVmInstanceAsyncPool threadRunner = new StartVmInstanceAsyncPool(threadName, executorFactory.getExecutor(TheadPoolExecuterType.START_VM), request);
		threadRunner.start();
		
		response.setErrorCode(0);
		response.setErrorMsg(ErrorMsgHelper.getErrorMsg(0));
		LOGGER.debug("end startVm, response={}", response);
		return response;
	}

	/**
	 * Same pattern as startVm, using CheckRequest.checkStopVmRequest and the STOP_VM executor.
	 */
	@Override
	public StopVmResponse stopVm(StopVmRequest request) {
		LOGGER.debug("start stopVm, request={}", request);
		StopVmResponse response = new StopVmResponse();
		
		if (!CheckRequest.checkStopVmRequest(request)) {
			LOGGER.error("deleteVm response is null");
			response.setErrorCode(5100003);
			response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100003));
			return response;
		}
		
		try {
			// Marks the request's VMs as updating before the stop runner exists. A failure here
			// returns 5100003 with nothing scheduled.
			VmInfoManager.updateVmsStatusToUpdating(request.getVmList());
		} catch (StackException e) {
			LOGGER.error("startVm, updateVmsStatusToUpdating failed.");
			response.setErrorCode(5100003);
			response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100003));
			return response;
		} catch (Exception e) {
			LOGGER.error("startVm, updateVmsStatusToUpdating failed.");
			response.setErrorCode(5100003);
			response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100003));
			return response;
		}
		
		// stop VM instance
		String threadName = new StringBuilder("stopVm-").append(request.getStackID()).append("-").append(StringHelper.randomString()).toString();
		// The stop runner gets the STOP_VM executor and the whole request. The method returns
		// before any VM is actually stopped.
		StopVmInstanceAsyncPool threadRunner = new StopVmInstanceAsyncPool(threadName, executorFactory.getExecutor(TheadPoolExecuterType.STOP_VM), request);
		threadRunner.start();
		
		response.setErrorCode(0);
		response.setErrorMsg(ErrorMsgHelper.getErrorMsg(0));
		LOGGER.debug("end stopVm, response={}", response);
		return response;
	}
	
	public HibernateVmResponse hibernateVm(HibernateVmRequest request) {
		LOGGER.debug("start hibernateVm, request={}", request);
		HibernateVmResponse response = new HibernateVmResponse();
		
		if (!CheckRequest.checkHibernateVmRequest(request)) {
			LOGGER.error("hibernateVm response is null");
			response.setErrorCode(5100003);
			response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100003));
			return response;
		}
		
		try {
			// The VMs are marked updating before the hibernate runner starts. Both catch branches
			// return 5100003.
			VmInfoManager.updateVmsStatusToUpdating(request.getVmList());
		} catch (StackException e) {
			LOGGER.error("startVm, updateVmsStatusToUpdating failed.");
			response.setErrorCode(5100003);
			response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100003));
			return response;
		} catch (Exception e) {
			LOGGER.error("startVm, updateVmsStatusToUpdating failed.");
			response.setErrorCode(5100003);
			response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100003));
			return response;
		}
		
		// hibernate VM instance
		HibernateVmInstanceAsyncPool threadRunner = new HibernateVmInstanceAsyncPool(UUIDGenerator.generateUUID(), executorFactory.getExecutor(TheadPoolExecuterType.HIBERNATE_VM), request);
		threadRunner.start();
		
		response.setErrorCode(0);
		response.setErrorMsg(ErrorMsgHelper.getErrorMsg(0));
		LOGGER.debug("end hibernateVm, response={}", response);
		return response;
	}	
	
	/**
	 * Looks up VM rows by VM instance ID and turns each into a VmInstanceInfo. A null list gives
	 * 5100001, an empty list gives success with no rows, and a DB failure gives the exception's
	 * code.
	 */
	public DescribeVmResponse describeVmInfoByInstanceIds(List<String> vmInstanceIds) {
		LOGGER.debug("describeVmInfoByInstanceIds: vmInstanceIds={}", vmInstanceIds);
		DescribeVmResponse vmResponse = new DescribeVmResponse();
		if (vmInstanceIds == null) {
			LOGGER.error("describeVmInfoByInstanceIds: vmInstanceIds null");
			vmResponse.setErrorCode(5100001);
			vmResponse.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100001));
			return vmResponse;
		}

		// Empty input skips the DB and returns an immutable empty list with code 0. No error
		// message is set in this branch.
		if (vmInstanceIds.isEmpty()) {
			vmResponse.setErrorCode(0);
			// CHECKSTYLE:OFF
			vmResponse.setVmList(Collections.<VmInstanceInfo> emptyList());
			// CHECKSTYLE:ON
			LOGGER.debug("describeVmInfoByInstanceIds: vmInstanceIds empty, response={}",
					vmResponse);
			return vmResponse;
		}
		
		List<VMInstanceBean> vmInstanceBeans = null;
		try {
			// When this throws, the response takes its code from the exception but the message
			// text for 5100003.
			vmInstanceBeans = VM_DB_ACCESS.getVMInstanceListByVMInstanceIds(vmInstanceIds);
		} catch (StackException e) {
			LOGGER.error("describeVmInfoByInstanceIds failed, vmInstanceIds={}", vmInstanceIds);
			LOGGER.error("describeVmInfoByInstanceIds failed, StackException e", e);
			vmResponse.setErrorCode(e.getErrorCode());
			vmResponse.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100003));
			return vmResponse;
		}

		// A null result from the accessor is reported as 5100003 rather than as an empty success.
		if (null == vmInstanceBeans) {
			LOGGER.error("describeVmInfoByInstanceIds: vmInstanceBeans null");
			vmResponse.setErrorCode(5100003);
			vmResponse.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100003));
			return vmResponse;
		}

		// Results are added to the list the response already holds, not to a new list set on it.
		List<VmInstanceInfo> vmList = vmResponse.getVmList();
		VmInstanceInfo vmInfo = null;
		for (VMInstanceBean e : vmInstanceBeans) {
			// Null rows are skipped, so the output can be shorter than the DB result.
			if (e == null) {
				LOGGER.error("vmInstanceBean is null");
				continue;
			}
			vmInfo = e.transformToVminstanceInfo();
			// The resource key is copied onto each result separately from
			// transformToVminstanceInfo.
			vmInfo.setVmResKey(e.getResourceKey());
			vmList.add(vmInfo);
		}
		vmResponse.setErrorCode(0);
		vmResponse.setErrorMsg(ErrorMsgHelper.getErrorMsg(0));
		LOGGER.debug("describeVmInfoByInstanceIds: vmResponse={}", vmResponse);
		return vmResponse;
	}

	/**
	 * Follows the same flow as describeVmInfoByInstanceIds, but matches on resource IDs through
	 * getVMInstanceListByResourceIds. describeVmDetailInfo uses it as its DB step.
	 */
	@Override
	public DescribeVmResponse describeVmInfo(List<String> vmlist) {
		LOGGER.debug("start describeVmInfo, vmlist={}", vmlist);
		DescribeVmResponse vmResponse = new DescribeVmResponse();
		if (vmlist == null) {
			vmResponse.setErrorCode(5100001);
			vmResponse.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100001));
			return vmResponse;
		}
		
		if (vmlist.isEmpty()) {
			vmResponse.setErrorCode(0);
			// CHECKSTYLE:OFF
			vmResponse.setVmList(Collections.<VmInstanceInfo> emptyList());
			// CHECKSTYLE:ON
			LOGGER.debug("End describeVmInfo, response={}", vmResponse);
			return vmResponse;
		}
		
		List<VMInstanceBean> vmInstanceBeans = null;
		try {
			// The IDs passed in are resource IDs. The instance IDs later sent to IRM come from the
			// rows this returns.
			vmInstanceBeans = VM_DB_ACCESS.getVMInstanceListByResourceIds(vmlist);
		} catch (StackException e) {
			LOGGER.error("getCountsByResourceId failed, vmlist={}", vmlist);
			vmResponse.setErrorCode(e.getErrorCode());
			vmResponse.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100003));
			return vmResponse;
		}
		
		// A null row list becomes 5100003. Callers such as describeVmDetailInfo then copy that
		// code and message into their own response.
		if (null == vmInstanceBeans) {
			vmResponse.setErrorCode(5100003);
			vmResponse.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100003));
			return vmResponse;
		}
		
		List<VmInstanceInfo> vmList = vmResponse.getVmList();
		VmInstanceInfo vmInfo = null;
		for (VMInstanceBean e : vmInstanceBeans) {
			if (e == null) {
				LOGGER.error("vmInstanceBean is null");
				continue;
			}
			vmInfo = e.transformToVminstanceInfo();
			vmInfo.setVmResKey(e.getResourceKey());
			vmList.add(vmInfo);
		}

		vmResponse.setErrorCode(0);
		vmResponse.setErrorMsg(ErrorMsgHelper.getErrorMsg(0));
		LOGGER.debug("end describeVmInfo, vmResponse={}", vmResponse);
		return vmResponse;
	}

	/*
	 * 1.get all vm instance by vmlist from db; 2. get all vm instance by vmlist
	 * in IRM; 3. vmInfo in IRM to be confirmed; 4.construction return value.
	 */
	public DescribeVmDetailInfoResponse describeVmDetailInfo(DescribeVmDetailInfoRequest request) {
		LOGGER.debug("start describeVmDetailInfo, request={}", request);
		DescribeVmDetailInfoResponse response = new DescribeVmDetailInfoResponse();
		// Needs a request, a non-null VM ID list and a non-empty user ID. The stack ID is passed
		// on to IRM without a check.
		if (null == request || (request.getVmIdlist() == null) || (StringUtils.isEmpty(request.getUserID()))) {
			response.setErrorCode(5100001);
			response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100001));
			return response;
		}

		List<String> vmlist = request.getVmIdlist();
		// Reusing describeVmInfo means its null, empty and DB-error rules apply here, and its
		// error code and message are copied through unchanged.
		DescribeVmResponse dbResponse = describeVmInfo(vmlist);
		if (null == dbResponse || dbResponse.getErrorCode() != 0) {
			LOGGER.error("describeVmInfo in db failed, vmlist={}", vmlist);
			response.setErrorCode(dbResponse.getErrorCode());
			response.setErrorMsg(dbResponse.getErrorMsg());
			return response;
		}

		List<VmInstanceInfo> vmInfoList = dbResponse.getVmList();
		if (null == vmInfoList) {
			LOGGER.error("describeVmInfo in db failed, vmInfoList is null.");
			response.setErrorCode(dbResponse.getErrorCode());
			response.setErrorMsg(dbResponse.getErrorMsg());
			return response;
		}
		
		// When no DB rows match, the method returns success with an empty list and never calls
		// IRM.
		if (vmInfoList.isEmpty()) {
			LOGGER.warn("describeVmInfo in db has no result, vmInfoList is empty.");
			response.setErrorCode(0);
			// CHECKSTYLE:OFF
			response.setVmList(Collections.<VmInstanceDetailInfo> emptyList());
			// CHECKSTYLE:ON
			return response;
		}
		
		// Rows without an instance ID are left out of the IRM query but still take part in the
		// join loop below.
		List<String> vmInstanceIdLst = new ArrayList<String>();
		for (VmInstanceInfo vm : vmInfoList) {
			if (null == vm || StringUtils.isEmpty(vm.getVmInstanceID())) {
				LOGGER.error("vmInstanceBean or vmInstanceID is null");
				continue;
			}
			vmInstanceIdLst.add(vm.getVmInstanceID());
		}

		Map<String, VmInfo> vmInfoFromIRM = null;
		try {
			// A single batched IRM call returns a map keyed by VM instance ID. The join below
			// looks each DB row up in it.
			vmInfoFromIRM = VmInstanceMgt.queryVmLstInfo(vmInstanceIdLst, request.getUserID(), request.getStackID());
		} catch (StackException e) {
			LOGGER.error("queryVmInfo failed, vmInstanceIdLst={}", vmInstanceIdLst);
			response.setErrorCode(e.getErrorCode());
			// The exception's params are copied into the response and also used to format the
			// message text.
			response.setParams(e.getParams());
			response.setErrorMsg(ErrorMsgHelper.getErrorMsg(e.getErrorCode(), e.getParams()));
			return response;
		}

		// A null map from IRM becomes 5102721. An empty map does not fail here; every row then
		// just gets no IRM data.
		if (null == vmInfoFromIRM) {
			LOGGER.error("queryVmInfo from IRM failed, vmInstanceIdLst={}", vmInstanceIdLst);
			response.setErrorCode(5102721);
			response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5102721));
			return response;
		}

		List<VmInstanceDetailInfo> vmDetailInfoLst = new ArrayList<VmInstanceDetailInfo>();
		VmInstanceDetailInfo vmDetailInfo = null;
		VmInfoIrm vmInfoIrm = null;
		// The loop runs over the DB rows, not the IRM map. Each non-null DB row gives exactly one
		// detail entry, whether or not IRM knows the VM.
		for (VmInstanceInfo vmInfoInDB : vmInfoList) {
			if (null == vmInfoInDB) {
				LOGGER.error("vmInstanceBean is null");
				continue;
			}
			// For example, if the DB holds A and B but IRM returns only A, then B's IRM lookup is
			// null, the converter returns null, and B's entry carries only DB data.
			vmInfoIrm = confirmIRMVmInfo2AMEVmInfo(vmInfoFromIRM.get(vmInfoInDB.getVmInstanceID()));
			vmDetailInfo = new VmInstanceDetailInfo(vmInfoIrm, vmInfoInDB);
			vmDetailInfoLst.add(vmDetailInfo);
		}

		response.setErrorCode(0);
		response.setErrorMsg(ErrorMsgHelper.getErrorMsg(0));
		response.setVmList(vmDetailInfoLst);
		LOGGER.debug("End describeVmDetailInfo, response={}", response);
		return response;
	}

	/**
	 * Copies an IRM VmInfo field by field into the adapter's VmInfoIrm. A null input gives null. A
	 * VM with no config or no NICs still gives a result, just without NICs.
	 */
	private VmInfoIrm confirmIRMVmInfo2AMEVmInfo(VmInfo vmInfoInIRM) {
		if (null == vmInfoInIRM) {
			LOGGER.error("ConfirmIRMVmInfo2AMEVmInfo error, vmInfoInIRM is null.");
			return null;
		}
		VmInfoIrm vmInfo = new VmInfoIrm();
		vmInfo.setId(vmInfoInIRM.getId());
		vmInfo.setVisibleId(vmInfoInIRM.getVmVisibleId());
		vmInfo.setDc(vmInfoInIRM.getDc());
		vmInfo.setHostUrn(vmInfoInIRM.getHostUrn());
		// The hypervisor ID becomes text through String.valueOf.
		vmInfo.setHypervisorId(String.valueOf(vmInfoInIRM.getHypervisorId()));
		vmInfo.setLocation(vmInfoInIRM.getLocation());
		vmInfo.setName(vmInfoInIRM.getName());
		// The URN field is filled from the IRM object's rid, not from its id.
		vmInfo.setUrn(vmInfoInIRM.getRid());
		vmInfo.setCdRomStatus(vmInfoInIRM.getCdRomStatus());
		vmInfo.setCpuUsageRate(vmInfoInIRM.getCpuUsageRate());
		vmInfo.setMemUsageRate(vmInfoInIRM.getMemUsageRate());
		vmInfo.setOsStatusStr(vmInfoInIRM.getOsStatusStr());
		vmInfo.setPvDriverStatus(vmInfoInIRM.getPvDriverStatus());
		vmInfo.setResourcepool(vmInfoInIRM.getResourcepool());
		// The IRM status must be non-null at this point, because toString() is called on it
		// directly.
		vmInfo.setStatusStr(vmInfoInIRM.getStatus().toString());
		vmInfo.setToolInstallStatus(vmInfoInIRM.getToolInstallStatus());
		vmInfo.setUri(vmInfoInIRM.getUri());
		vmInfo.setVmType(vmInfoInIRM.getVmType());
		vmInfo.setZone(vmInfoInIRM.getZone());
		
		// CPU and memory usage figures come from the used-amount getters, separately from the
		// usage-rate fields set above.
		vmInfo.setCpuUsage(vmInfoInIRM.getCpuUsed());
		vmInfo.setMemUsage(vmInfoInIRM.getMemUsed());
		vmInfo.setDescription(vmInfoInIRM.getDescription());
		
		VmConfig config = vmInfoInIRM.getVmConfig();
		// With no config, the partly filled object is still returned, with its NIC list left
		// unset.
		if (config == null)
		{
		    LOGGER.error("parseNicBindVlb failed, vm config is null.");
		    return vmInfo;
		}
		
		List<Nic> nics = config.getNics();
		// A null or empty NIC list also returns the object without NICs, so callers cannot tell a
		// missing list from an empty one.
		if (nics == null || nics.isEmpty()) {
			LOGGER.error("parseNicBindVlb failed, vm nic is null or empty.");
			return vmInfo;
		}
		
        List<NicInfo> nicInfos = new ArrayList<NicInfo>();
        for (Nic nic : nics) {
        	// Null NIC entries are dropped, so the NIC list can be shorter than the config's list.
        	if (nic == null) {
        		continue;
        	}
        	// Each NicInfo takes id, name, MAC and IP, in that constructor order.
        	nicInfos.add(new NicInfo(nic.getId(), nic.getName(), nic.getMac(), nic.getIp()));
        }
        vmInfo.setNics(nicInfos);
		
		return vmInfo;
	}

	/*
	 * 1. get attribute of vmId
	 * 
	 */
	@Override
	public DescribeVmAttributeResponse describeVmAttribute(DescribeVmAttributeRequest request) {
		LOGGER.debug("start describeVmAttribute, request={}", request);
		DescribeVmAttributeResponse response = new DescribeVmAttributeResponse();
		if (null == request || request.getVmId() == null) {
            response.setErrorCode(5100001);
            response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100001));
            return response;
        }
		
        String vmId = request.getVmId();
        Map<String, VmResourceBean> result = null;
        try {
            // A StackException here becomes the response code, with params and a formatted
            // message. The map is not checked for null or empty.
            result = VmInfoManager.getResourceAttrByPhyId(vmId);
        } catch (StackException e) {
            LOGGER.error("getResourceAttrByPhyId failed, vmId={}", vmId);
            response.setErrorCode(e.getErrorCode());
            response.setParams(e.getParams());
            response.setErrorMsg(ErrorMsgHelper.getErrorMsg(e.getErrorCode(), e.getParams()));
            return response;

        }

        response.setErrorCode(0);
        response.setErrorMsg(ErrorMsgHelper.getErrorMsg(0));
        response.setVmAttributeInfo(result);
        LOGGER.debug("End describeVmAttribute, response={}", response);
		return response;
	}


	/*
	 * 1. query vm info of listVms
	 * 2. get IP of the nic by nic name
	 * 
	 */
	@Override
	public GetIpByNicNameResponse getIpByNicName(GetIpByNicNameRequest request) {
		LOGGER.debug("start getIpByNicName, request={}", request);
		GetIpByNicNameResponse response = new GetIpByNicNameResponse();
		// The request needs a non-null user ID and a non-empty stack ID, NIC name and VM list. Any
		// gap gives 5100001 before IRM is called.
		if (null == request || request.getUserID() == null || StringHelper.isNullOrEmpty(request.getStackID())
		        || StringHelper.isNullOrEmpty(request.getNicName()) || StringHelper.isNullOrEmpty(request.getListVms())) {
            response.setErrorCode(5100001);
            response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100001));
            return response;
        }
		
		String nicName = request.getNicName();
		List<String> listVms = request.getListVms();
		String stackId = request.getStackID();
		String userId = request.getUserID();
		VmInfo vmInfo = null;
		try {
		    // This one call returns a single VmInfo for the whole listVms, not one per VM.
		    vmInfo = VmInstanceMgt.queryVmInfo(listVms, userId, stackId); 
		} catch (StackException e) {
			LOGGER.error("VmInstanceMgt.queryVmInfo failed, listVms={}", listVms);
			response.setErrorCode(e.getErrorCode());
			// In this branch the params are used only to format the message and are not set on the
			// response, unlike the second catch below.
			response.setErrorMsg(ErrorMsgHelper.getErrorMsg(e.getErrorCode(), e.getParams()));
			return response;
		}
		String ip = null;
		try {
		    // The VmInfo and the original query arguments are both passed on, so VmInstanceMgt
		    // gets the context it needs to resolve the NIC's address.
		    ip = VmInstanceMgt.getIpByNicName(vmInfo, nicName, listVms, userId, stackId);
		} catch (StackException e) {
			LOGGER.error("VmInstanceMgt.getIpByNicName failed, listVms={}, nicName={}", listVms, nicName);
			response.setErrorCode(e.getErrorCode());
			response.setParams(e.getParams());
			response.setErrorMsg(ErrorMsgHelper.getErrorMsg(e.getErrorCode(), e.getParams()));
			return response;
		}
		
		response.setErrorCode(0);
        response.setErrorMsg(ErrorMsgHelper.getErrorMsg(0));
        // On success the IP is returned as given. Whether it can be null depends on
        // VmInstanceMgt.getIpByNicName.
        response.setIp(ip);
        LOGGER.debug("End getIpByNicName, response={}", response);
		
		return response;
	}

    @Override
    /*
     * 1. get all vm instance detail information by stack name or vdc id
     * 2. return vm instance information
     * 
     */
    public DescribeVmInfoByStackOrVdcResponse describeVmInfoByStackOrVdc(
            DescribeVmInfoByStackOrVdcRequest request) {
        LOGGER.debug("Enter describeVmInfoByStackOrVdc, request is : {}", request);
        DescribeVmInfoByStackOrVdcResponse response = new DescribeVmInfoByStackOrVdcResponse();
        if (null == request){
            LOGGER.error("DescribeVmInfoByStackOrVdcRequest is null.");
            response.setErrorCode(5100001);
            response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100001));
            return response;
        }
        
        // At least one filter is required. If both are given, both go on the one request, so IRM
        // applies them together.
        if(StringUtils.isEmpty(request.getStackName()) && StringUtils.isEmpty(request.getVdcId())){
            LOGGER.error("stackName and vdcId are all null.");
            response.setErrorCode(5100001);
            response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100001));
            return response;
        }
        
        ListVmInfoRequest listVmInfoRequest = new ListVmInfoRequest();
        if(!StringUtils.isEmpty(request.getStackName())){
            // The stack name is sent as IRM's filter group.
            listVmInfoRequest.setFilterGroup(request.getStackName());
        }
        if(!StringUtils.isEmpty(request.getVdcId())){
            listVmInfoRequest.setVdcId(request.getVdcId());
        }
        listVmInfoRequest.setStatsAlarm(true);
        ListVmInfoResponse listVmInfoResponse = null;
        List<VmInfo> vmInfoFromIrmLst = new ArrayList<VmInfo>();
        // Counts every VM collected so far and doubles as the next page offset.
        int curVmNum = 0;
        boolean flag = false;
        try {
            // Each round appends one page and uses the running VM count as the next offset. The
            // loop continues while getTotalPage() exceeds the number of VMs collected so far and
            // the last page was not empty. For example, with a total of 250 and pages of 100, the
            // offsets are 100 and then 200, and the loop stops once 250 VMs are held.
            do{
                listVmInfoResponse = RemoteInstFactory.getVMServiceInst().listVmInfo(listVmInfoRequest);
                if (null == listVmInfoResponse || null == listVmInfoResponse.getVmInfoList()) {
                    LOGGER.error("listVmInfo failed.");
                    // This StackException is caught by the generic Exception catch below. The
                    // caller therefore sees 5102721, not the 5100003 given here.
                    throw new StackException(5100003, "listVmInfo failed");
                }
                if (!ResultCodeIRMOnly.SUCCESS.equals(listVmInfoResponse.getResultCode())) {
                    LOGGER.error("call VMService.listVmInfo error, response is null.");
                    throw new StackException(5100003, "listVmInfo failed");
                }
                vmInfoFromIrmLst.addAll(listVmInfoResponse.getVmInfoList());
                curVmNum += listVmInfoResponse.getVmInfoList().size();
                flag = (listVmInfoResponse.getTotalPage() > curVmNum
                        && !listVmInfoResponse.getVmInfoList().isEmpty()) ? true : false;
                if(flag){
                    listVmInfoRequest.setOffset(curVmNum);
                }
            }while(flag);
        } catch (ResourceOperationException e) {
            // A ResourceOperationException from the remote call also maps to 5102721, and any VMs
            // already collected are thrown away.
            LOGGER.error("call VMService.listVmInfo error, ResourceOperationException is {}", e);
            response.setErrorCode(5102721);
            response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5102721));
            return response;
        } catch (Exception e) {
            // Every other failure, including the StackExceptions thrown inside the loop, ends the
            // call with 5102721 and no partial list.
            LOGGER.error("call VMService . listVmInfo error, e = {}", e);
            response.setErrorCode(5102721);
            response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5102721));
            return response;
        }
        
        List<VmInfoIrm> vmInfoLst = new ArrayList<VmInfoIrm>();
        VmInfoIrm vmInfo = null;
        String shortId = null;
        for (VmInfo vm : vmInfoFromIrmLst) {
            if(null == vm) {
                continue;
            }
            // The shortened ID is written back into the IRM VmInfo before conversion, so the
            // result's id is the short form.
            shortId = StringHelper.getIdFromIrmLongId(vm.getId());
            vm.setId(shortId);
            vmInfo = confirmIRMVmInfo2AMEVmInfo(vm);
            // The converter only returns null for null input, and null entries were already
            // skipped. Every non-null VM therefore ends up in the list.
            if(null != vmInfo){
                vmInfoLst.add(vmInfo);
            }
        }
        
        // Success sets only the code and list; no success message is filled in here.
        response.setErrorCode(0);
        response.setVmInfoList(vmInfoLst);
        LOGGER.debug("Enter describeVmInfoByStackOrVdc, response is : {}", response);
        return response;
    }

    /**
     * Checks the request, prepares an async batch install, and returns the task ID that callers
     * poll. Any setup failure marks all install items failed through setBatchInstallFailed.
     */
    public BatchInstallSoftwareReponse batchInstallSoftware(BatchInstallSoftwareRequest request) {
        LOGGER.debug("batchInstallSoftware start, request={}", request);
        BatchInstallSoftwareReponse response = new BatchInstallSoftwareReponse();
        // check() is called on the request directly, so a null request cannot be handled here. A
        // failed check returns 5400003 with no message.
        if(!request.check()) {
            LOGGER.error("checkBatchInstallRequest error");
            response.setErrorCode(5400003);
            return response;
        }
        
        BatchInstallSoftwareAsync batchInstall = new BatchInstallSoftwareAsync(
                UUIDGenerator.generateUUID(),
                executorFactory.getExecutor(TheadPoolExecuterType.BATCHINSTALL),
                request);
        try {
            // Initialisation must finish before start. The task ID in the response is read back
            // from the runner's own request, so an ID assigned during init is the one returned.
            batchInstall.initBatchInstallSoftware();
            batchInstall.start();
        } catch (StackException e) {
            LOGGER.error("initBatchInstallSoftware error", e);
            // A StackException's own code is recorded against every install item and against the
            // parent task ID from the incoming request.
            setBatchInstallFailed(request.getInstallInfoList(), request.getTaskID(), 
                    e.getErrorCode(), response);
            return response;
        } catch (Exception e) {
            LOGGER.error("initBatchInstallSoftware error", e);
            // Any other failure during init or start is recorded with code 5102750.
            setBatchInstallFailed(request.getInstallInfoList(), request.getTaskID(), 
                    5102750, response);
            return response;
        }
        
        response.setErrorCode(0);
        response.setErrorMsg(ErrorMsgHelper.getErrorMsg(0));
        response.setTaskID(batchInstall.getBatchInstallRequest().getTaskID());
        LOGGER.debug("batchInstallSoftware end, response={}", response);    
        return response;
    }
    
    /**
     * Records the failure for every item through VmAdapterCommonService. A parent task ID of -1
     * puts the error on the response; any other ID returns code 0 with that task ID, and the
     * failure shows up through the task.
     */
    private void setBatchInstallFailed(List<BatchInstallInfos> installInfoList,
            long parentTaskID, int errorCode, BatchInstallSoftwareReponse response) {
        LOGGER.debug("setBatchInstallFailed start");
        VmAdapterCommonService.getInstance().setBatchInstallFailed(installInfoList, 
                parentTaskID, String.valueOf(errorCode));
        // Example: parentTaskID 42 with error 5102750 gives response code 0 and taskID 42.
        // parentTaskID -1 gives code 5102750 with its message and taskID -1.
        if(parentTaskID == -1) {
            response.setErrorCode(errorCode);
            response.setErrorMsg(ErrorMsgHelper.getErrorMsg(errorCode));
        }else {
            response.setErrorCode(0);
        }
        response.setTaskID(parentTaskID);
        LOGGER.debug("setBatchInstallFailed end"); 
    }
    
    @Override
    public QueryInstallTaskResponse queryInstallSubTaskStatus(
            QueryInstallTaskRequest request) {
        LOGGER.debug("queryInstallSubTaskStatus start, request={}", request);
        QueryInstallTaskResponse response = new QueryInstallTaskResponse();
        // Error codes and statuses are strings in this response type. A null request returns
        // FAILED with "5100003" rather than null.
        if(request == null) {
            LOGGER.error("queryInstallSubTaskStatus end, status is failed,reponse={}", response);
            response.setErrorCode(String.valueOf(5100003));
            response.setStatus(String.valueOf(TaskCenterTaskStatus.FAILED));
            return response;
        }
        String vmRid = request.getVmRid();
        String softwareID = request.getSoftwareID();
        long registTime = request.getRegistTime();
        
        SoftwareInstallInfoBean installBean = null;
        try {
            // The cutoff is 90000000 before now, which is 86400000 plus 3600000. Rows outlive the
            // 86400000 window that parseInstallInfo calls 24 hours by one more hour on the same
            // scale.
            long timeOut = DateTimeHelper.getLongByCurrentUtcTime() - 
                    90000000L;
            InstallInfoDBAccessor.getInstance().clearTimeoutInstallTask(timeOut);
            installBean = InstallInfoDBAccessor.getInstance().selectByPrimaryKey(vmRid, softwareID);
        } catch (StackException e) {
            LOGGER.error("queryInstallSubTaskStatus error, StackException is ", e);
            // A DB failure returns null instead of a response, so callers must handle a null
            // result.
            return null;
        }
        
        // A missing row is judged by its age since registTime rather than failed at once.
        if(installBean == null) {
            return processInstallInfoNotExist(response, vmRid, softwareID, registTime);
        }
        
        return parseInstallInfo(response, vmRid, softwareID, registTime, installBean);
    }
    
    private QueryInstallTaskResponse parseInstallInfo(
            QueryInstallTaskResponse response, String vmRid, String softwareID, 
            long registTime, SoftwareInstallInfoBean installBean) {
        LOGGER.debug("parseInstallInfo start");
        if(response == null || installBean == null) {
            LOGGER.debug("queryInstallSubTaskStatus end, response is null");
            return null;
        }
        String status = installBean.getStatus();
        // An INSTALLING row reads as RUNNING until more than 86400000 has passed since registTime.
        // Example: registTime equal to now minus 90000000 gives FAILED with 5102751. That branch
        // leaves the row in place.
        if(String.valueOf(InstallStatus.INSTALLING).equals(status)) {
            LOGGER.debug("queryInstallSubTaskStatus end, status={}", status);
            //check if input installation has running exceed 24 hour?
            if(DateTimeHelper.getLongByCurrentUtcTime() - registTime 
                    > 86400000L) {
                response.setStatus(String.valueOf(TaskCenterTaskStatus.FAILED));
                response.setErrorCode(String.valueOf(5102751));
                LOGGER.debug("queryInstallSubTaskStatus end, response={}", response);
                return response;
            }
            response.setStatus(String.valueOf(TaskCenterTaskStatus.RUNNING));
            LOGGER.debug("queryInstallSubTaskStatus end, response={}", response);
            return response;
        }else if(String.valueOf(InstallStatus.FAILED).equals(status)) {
            LOGGER.debug("queryInstallSubTaskStatus end, status={}", status);
            try {
                // The row is deleted before the result is reported. If the delete fails the method
                // returns null, and the stored FAILED status is never passed on.
                InstallInfoDBAccessor.getInstance().deleteByPrimaryKey(vmRid, softwareID);
            } catch (StackException e) {
                LOGGER.error("queryInstallSubTaskStatus error, StackException is ", e);
                return null;
            }
            response.setStatus(String.valueOf(TaskCenterTaskStatus.FAILED));
            // The stored row's own error code is passed to the caller as given.
            response.setErrorCode(installBean.getErrorCode());
            LOGGER.debug("queryInstallSubTaskStatus end, response={}", response);
            return response;
        }else if(String.valueOf(InstallStatus.SUCCESS).equals(status)) {
            LOGGER.debug("queryInstallSubTaskStatus end, status={}", status);
            try {
                // SUCCESS rows are also deleted before reporting, and a delete failure returns
                // null here as well.
                InstallInfoDBAccessor.getInstance().deleteByPrimaryKey(vmRid, softwareID);
            } catch (StackException e) {
                LOGGER.error("queryInstallSubTaskStatus error, StackException is ", e);
                return null;
            }
            response.setStatus(String.valueOf(TaskCenterTaskStatus.SUCCESS));
            LOGGER.debug("queryInstallSubTaskStatus end, response={}", response);
            return response;
        }
        // Any status other than installing, failed or success gives null, not a response.
        LOGGER.debug("queryInstallSubTaskStatus end, status={}", status);
        return null;
    }

    private QueryInstallTaskResponse processInstallInfoNotExist(
            QueryInstallTaskResponse response, String vmRid, String softwareID, long registTime) {
        LOGGER.debug("processInstallInfoNotExist start");
        if(response == null) {
            LOGGER.debug("processInstallInfoNotExist end, response is null.");
            return null;
        }
        
        // Example: registTime equal to now minus 300000 gives RUNNING, and now minus 700000 gives
        // FAILED. On the 86400000-means-24-hours scale used above, 600000 is ten minutes.
        if(DateTimeHelper.getLongByCurrentUtcTime() - registTime 
                > 600000L) {
            try {
                // The delete is tried even though the row was just found missing. A DB error here
                // still makes the method return null.
                InstallInfoDBAccessor.getInstance().deleteByPrimaryKey(vmRid, softwareID);
            } catch (StackException e) {
                LOGGER.error("queryInstallSubTaskStatus error, StackException is ", e);
                return null;
            }
            response.setStatus(String.valueOf(TaskCenterTaskStatus.FAILED));
            response.setErrorCode(String.valueOf(5100003));
            LOGGER.debug("processInstallInfoNotExist end, response={}", response);
            return response;
        }
        
        response.setStatus(String.valueOf(TaskCenterTaskStatus.RUNNING));
        LOGGER.debug("processInstallInfoNotExist end, response={}", response);
        return response;
    }
    
    /*
     * 1. get all vm instance need to stop
     * 2. send request to be stopped to IRM server
     * 
     */
    @Override
    public StopAllRunningVMsInStacksRes stopAllRunningVMsInStacks(StopAllRunningVMsInStacksReq request) {
        LOGGER.debug("Enter stopAllRunningVMsInStacks, request is : {}", request);
        StopAllRunningVMsInStacksRes response = new StopAllRunningVMsInStacksRes();
        if (null == request){
            LOGGER.error("StopAllRunningVMsInStacksReq is null.");
            response.setErrorCode(5100001);
            response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100001));
            return response;
        }
        
        // The user ID is needed both for the per-VM IRM status queries and for the stop request
        // itself.
        if (StringUtils.isEmpty(request.getUserID())){
            LOGGER.error("userID is null.");
            response.setErrorCode(5100001);
            response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5100001));
            return response;
        }
        
        List<String> vmRunning = null; 
        try {
            vmRunning = getRunningVmsInStack(request.getUserID());
        } catch (StackException e) {
            LOGGER.error("getRunningVmsInStack failed, StackException is :{}", e);
            response.setErrorCode(e.getErrorCode());
            response.setErrorMsg(ErrorMsgHelper.getErrorMsg(e.getErrorCode()));
            return response;
        }
        
        // The helper returns a list or throws, so vmRunning is never null here. An empty list
        // means success with a count of 0 and no stop call.
        if (vmRunning.isEmpty()){
            response.setStopVmsNum(0);
            response.setErrorCode(0);
            LOGGER.debug("getVMsNotStopped success, vm need to stop is zero.");
            return response;
        }
        
        // This is IRM's own StopVmRequest type, written in full to tell it apart from the
        // adapter's imported StopVmRequest.
        com.misator.extern.irm.rpool.vm.model.request.StopVmRequest stopVMsRequest = 
                new com.misator.extern.irm.rpool.vm.model.request.StopVmRequest();
        stopVMsRequest.setUserId(request.getUserID());
        stopVMsRequest.setVmIds(vmRunning);
        stopVMsRequest.setTaskId(request.getTaskId());
        // Force mode is set, so the stop request is sent to IRM with VMOprMode.force.
        stopVMsRequest.setVmOprMode(VMOprMode.force);
        try {
            // A failure returns only the exception's code. No message is set, and the stopped
            // count stays at its default.
            VmInstanceMgt.stopVMs(stopVMsRequest);
        } catch (StackException e) {
            response.setErrorCode(e.getErrorCode());
            LOGGER.error("stopVMs failed, StackException is :{}", e);
            return response;
        }    
        
        // The count is the number of IDs sent in the request, not a figure confirmed by IRM.
        response.setStopVmsNum(vmRunning.size());
        response.setErrorCode(0);
        LOGGER.debug("Leave stopAllRunningVMsInStacks, response is : {}", response);
        return response;
    }

    /**
     * getRunningVmsInStack
     * @return: return running VM list.
     * @throws StackException
     */
	private List<String> getRunningVmsInStack(String userId) throws StackException {
		LOGGER.debug("Enter getRunningVmsInStack.");
		List<VMInstanceBean> vmInstanceBeans = null;
		vmInstanceBeans = VM_DB_ACCESS.getVMsNotStopped();

		if (null == vmInstanceBeans) {
			LOGGER.error("getVMsNotStopped failed, vmInstanceBeans is null.");
			// CHECKSTYLE:OFF
			throw new StackException(5100003);
			// CHECKSTYLE:ON
		}

		if (vmInstanceBeans.isEmpty()) {
			LOGGER.debug("getVMsNotStopped success, vm need to stop is zero.");
			// CHECKSTYLE:OFF
			return Collections.<String> emptyList();
			// CHECKSTYLE:OFF
		}
		
		List<String> vmRunning = new ArrayList<String>();
		List<String> vmIdsInIRM = new ArrayList<String>();
		Map<String, VmInfo> vmInfosInIRM = null;
		for(VMInstanceBean vmInfo : vmInstanceBeans) {
			// The ID list and result map are reset on every pass, so each IRM query carries
			// exactly one ID and an earlier result is never reused.
			vmIdsInIRM.clear();
			vmInfosInIRM = null;
			if(null != vmInfo && StringUtils.isNotEmpty(vmInfo.getVmInstanceId())) {
				vmIdsInIRM.add(vmInfo.getVmInstanceId());
				// No stack ID is passed, so IRM is asked only by instance ID and user.
				vmInfosInIRM = VmInstanceMgt.queryVmLstInfoInIrm(vmIdsInIRM, userId, null);
			}
			if(null == vmInfosInIRM) {
				LOGGER.info("getRunningVmsInStack, vmInfosInIRM is null.");
				continue;
			}
			VmInfo vmInIRM = null;
			// Entries with a blank key or a null VmInfo are ignored. The IDs added are the map's
			// keys as IRM returned them.
			for(Map.Entry<String, VmInfo> entry : vmInfosInIRM.entrySet()) {
				if(null != entry && StringUtils.isNotEmpty(entry.getKey()) && null != entry.getValue()) {
					vmInIRM = entry.getValue();
					// Only VMs whose IRM status is exactly running are kept. Any other status
					// leaves the VM out of the stop list.
					if(VmStatus.running == vmInIRM.getStatus()) {
						vmRunning.add(entry.getKey());
					}
				}
			}
		}
		LOGGER.debug("Leave getRunningVmsInStack, vmRunning is :{}", vmRunning);
		return vmRunning;
	}

    /**
     * Returns every stored install row. The request is only checked for null, and none of its
     * fields filter the select.
     */
    public DescribeInstallInfoResponse describeInstallInfo(DescribeInstallInfoRequest request) {
        LOGGER.debug("describeInstallInfo start, request={}", request);
        DescribeInstallInfoResponse response = new DescribeInstallInfoResponse();
        if(request == null) {
            LOGGER.debug("describeInstallInfo error, request is null.");
            response.setErrorCode(5100003);
            return response;
        }
        
        List<SoftwareInstallInfoBean> installInfoList = null;
        try {
            // A DB failure gives 5100003 with no message. A null list from the accessor is still
            // returned as success.
            installInfoList = InstallInfoDBAccessor.getInstance().select();
        } catch (StackException e) {
            LOGGER.debug("describeInstallInfo error, StackException is ", e);
            response.setErrorCode(5100003);
            return response;
        }
        
        response.setErrorCode(0);
        response.setInstallInfoList(installInfoList);
        LOGGER.debug("describeInstallInfo end, response={}", response);
        return response;
    }

    /**
     * Checks the app ID, resolves it to a stack, registers a REFRESH_APP_VLB task, and runs the
     * VLB update on a new thread. It returns the task ID at once, before the update finishes.
     */
    public UpdateVmBindVlbResponse updateVmBindVlb(UpdateVmBindVlbReqest request) {
        LOGGER.debug("Enter updateVmBindVlb, {}", request);
        UpdateVmBindVlbResponse response = new UpdateVmBindVlbResponse();
        // A null request or an empty app ID gives result 5100001. The message logged here reuses
        // describeInstallInfo's text.
        if(request == null || StringUtils.isEmpty(request.getAppId())) {
            LOGGER.debug("describeInstallInfo error, request is null.");
            response.setResult(5100001);
            return response;
        }
        
        StackInfo serviceInstance = null;
        try {
            // Unlike the other methods, a lookup failure or a missing stack is thrown as
            // AMEException instead of being put on the response, so callers must catch it.
            serviceInstance = instanceDao.selectByStackID(request.getAppId());
        } catch (Exception e) {
            LOGGER.error("InstanceManager.stop: instanceDao.getInstanceByNum failed. ", e);
            throw new AMEException(SSPResponseMsgFactoryImpl
                    .getResponseMessage("4840002", "instanceDao.getInstanceByNum failed."));
        }
        
        if (serviceInstance == null) {
            LOGGER.error("InstanceManager.stop: Instance is not exist, instanceNum = {}.", request.getAppId());
            throw new AMEException(SSPResponseMsgFactoryImpl
                    .getResponseMessage("4820015", "Instance is not exist."));
        }
        
        // The task is registered under the stack's own ID and name before any thread exists, so a
        // failure to start still has a task to mark.
        Long taskId = AppRegisterImpl.getInstance().registAppTask(request.getUserID(), 
                serviceInstance.getStackID(), serviceInstance.getStackName(), 
                AmeEventType.REFRESH_APP_VLB);
        
        try {
            // The task ID is stored on the request so the update thread can report progress
            // against that task.
            request.setTaskId(taskId);
            
            UpdateVmVlbThread updateThread = new UpdateVmVlbThread(request);
            // A plain new Thread is used here, not one of the factory executors the other async
            // methods use.
            Thread t = new Thread(updateThread);
            t.setName("UpdateScalingVlbThread");
            t.start();
        } catch (Exception e) {
            try {
                // If the thread cannot be started, the task is marked with 5100003. If that notify
                // call also fails, its code is returned instead, and no task ID is set on the
                // response.
                TaskCenterHelper.notifyTaskUpdateStatus(taskId, 5100003, "internal error");
            }catch (StackException e1) {
                LOGGER.error("StackException is e1", e1);
                response.setResult(e1.getErrorCode());
                return response;
            }
            LOGGER.error("Exception is e", e);
            response.setResult(5100003);
            return response;
        }
        
        response.setResult(0);
        response.setTaskId(taskId);
        
        LOGGER.debug("Leave updateVmBindVlb");
        return response;
    }

    /**
     * Returns the stored status of each IP-to-VLB binding for one VM, in the order of the rows
     * found. Every failure or empty case returns a new empty list, never null.
     */
    public List<String> batchSelectStatus(String vmId, List<IpBindVlbInfo> ipBindList) {
        if(ipBindList == null || ipBindList.isEmpty()) {
            LOGGER.error("batchSelectStatus success, but ipbindList is null.");
            return new ArrayList<String>();
        }
        LOGGER.debug("Enter batchSelectStatus,vmId:{}, ipBindList:{}", vmId, ipBindList);
        
        List<IPBindInfoBean> beanList; 
        try {
            // The binding descriptions are turned into DB beans by the VLB inner service. Those
            // beans then act as the keys for the batch select.
            beanList = InternalServiceFactory.newService(IVLBInnerService.class)
                    .convertIpBindToDbbean(vmId, ipBindList, null);
        } catch (StackException e) {
            LOGGER.error("batchSelectStatus error, call "
                    + "InternalServiceFactory.newService(IVLBInnerService.class) error.", e);
            return new ArrayList<String>();
        }
        // Only the bindings that exist in the DB come back, so the result can be shorter than
        // ipBindList.
        List<IPBindInfoBean> retBeanList = ipBindAccessor.batchSelectIpBindInfo(beanList);
        if(retBeanList == null || retBeanList.isEmpty()) {
            LOGGER.error("batchSelectStatus success, return beanList is null or empty.");
            return new ArrayList<String>();
        }
        List<String> retStatusList = new ArrayList<String>();
        for(IPBindInfoBean bean : retBeanList) {
            retStatusList.add(bean.getStatus());
        }
        LOGGER.debug("Leave batchSelectStatus, statusList:{}", retStatusList);
        return retStatusList;
    }

	/**
	 * Tells whether a VM's VLB listeners are being created or deleted. An invalid VM ID or an
	 * unavailable VLB service counts as busy (true), while an empty or null status list counts as
	 * idle (false).
	 */
	public boolean isVmOperatingVlb(String vmId) {
		if(StringUtils.isEmpty(vmId)) {
			LOGGER.error("isVmOperatingVlb, vmId is invalid.");
			return true;
		}
		
		List<String> vmIds = new ArrayList<String>();
		vmIds.add(vmId);
		IVLBInnerService vlbService = null;
        try {
        	vlbService = InternalServiceFactory.newService(IVLBInnerService.class);
        } catch (StackException e) {
            LOGGER.error("isVmOperatingVlb error, call "
                    + "InternalServiceFactory.newService(IVLBInnerService.class) error.", e);
            return true;
        }
        
        // The service is asked about a single-element list holding only this VM.
        List<String> status = vlbService.getListenerStatusByVmIds(vmIds);
        if(status == null || status.isEmpty()) {
            LOGGER.error("isScalingOperateVlb error, return status is null.");
            return false;
        }
        
        // One listener in CREATE_IN_PROGRESS or DELETE_IN_PROGRESS is enough to return true,
        // whatever the state of the other listeners.
        if(status.contains(ResourceStatus.CREATE_IN_PROGRESS.toString()) || 
        		status.contains(ResourceStatus.DELETE_IN_PROGRESS.toString())) {
        	LOGGER.debug("Leave isScalingOperateVlb, "
        			+ "current sg is bind or unbind vlb. Staus:{}", status);
            return true;
        }else {
            return false;
        }
	}

    /**
     * Overload that describes a single VM instance from IRM data alone. An empty ID returns null
     * rather than a response, and the detail entry's DB part is null.
     */
    public DescribeVmDetailInfoResponse describeVmInfo(String vmInstanceId) {
        if (StringUtils.isEmpty(vmInstanceId)) {
            LOGGER.error("describeVmInfo: vmInstanceId empty");
            return null;
        }

        DescribeVmDetailInfoResponse response = new DescribeVmDetailInfoResponse();
        List<String> instanceIds = new ArrayList<String>();
        instanceIds.add(vmInstanceId);
        Map<String, VmInfo> vmInfoFromIRM = null;
        try
        {
            // The IRM query uses the literal user ID "1" and no stack ID, not values taken from
            // any request.
            vmInfoFromIRM = VmInstanceMgt.queryVmLstInfo(instanceIds, "1", null);
        }
        catch (StackException e)
        {
            LOGGER.error("describeVmInfo： instanceIds={}", instanceIds);
            LOGGER.error("describeVmInfo： StackException e", e);
            response.setErrorCode(e.getErrorCode());
            response.setParams(e.getParams());
            response.setErrorMsg(ErrorMsgHelper.getErrorMsg(e.getErrorCode(), e.getParams()));
            return response;
        }

        // A null map from IRM gives 5102721, the same code describeVmDetailInfo uses for this
        // case.
        if (null == vmInfoFromIRM)
        {
            LOGGER.error("describeVmInfo: vmInstanceIdLst={}", instanceIds);
            response.setErrorCode(5102721);
            response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5102721));
            return response;
        }

        // An IRM map that lacks the requested ID gives 5102760, which sets this overload apart
        // from the list-based detail query, where such VMs are still returned.
        if (vmInfoFromIRM.get(vmInstanceId) == null)
        {
            LOGGER.error("describeVmInfo: vmInstanceIdLst={}", instanceIds);
            response.setErrorCode(5102760);
            response.setErrorMsg(ErrorMsgHelper.getErrorMsg(5102760));
            return response;
        }
        
        
        VmInfo vmInfo = vmInfoFromIRM.get(vmInstanceId);

        VmInfoIrm vmInfoIrm = confirmIRMVmInfo2AMEVmInfo(vmInfo);
        
        // Only the IRM-converted data fills the entry. The DB side is passed as null because no VM
        // row is read in this overload.
        VmInstanceDetailInfo vmDetailInfo = new VmInstanceDetailInfo(vmInfoIrm, null);
        List<VmInstanceDetailInfo> vmDetailInfoLst = new ArrayList<VmInstanceDetailInfo>();
        
        vmDetailInfoLst.add(vmDetailInfo);

        response.setErrorCode(0);
        response.setErrorMsg(ErrorMsgHelper.getErrorMsg(0));
        response.setVmList(vmDetailInfoLst);
        LOGGER.debug("End describeVmDetailInfo, response={}", response);
        return response;
    }
}
