/*
 * Stops a batch of VMs on a background thread. run hands the request given at construction to
 * stopVmInstanceTask, which validates it and submits one Callable per VM ID to the supplied
 * executor, and each Callable calls stop for its VM. stop reads the VM's resource attributes and
 * treats VMs with no instance ID, or that are hibernated, as already stopped. Otherwise it either
 * runs stop commands and sends an IRM stop tracked through a task center task, or, for instance
 * IDs the DAO reports as EC2, sends a hybrid stop and polls until the VM reads as stopped. Each
 * VM's outcome is written through VmInfoManager.updateResourceStatus: "stoped" with code 0 on
 * success, or STATUS_STOP_FAILED with an error code on failure.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorCodeConvert;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.installing.itfc.model.OsType;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.software.business.model.RequestInfo;
import com.misator.ame.software.itfc.ISoftwareInnerService;
import com.misator.ame.taskcenter.service.TaskCenterHelper;
import com.misator.ame.vmadapter.business.model.TaskCenterOperateResponse;
import com.misator.ame.vmadapter.business.model.VmException;
import com.misator.ame.vmadapter.business.util.PropertiesHelper;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;
import com.misator.ame.vmadapter.itfc.request.StopVmRequest;
import com.misator.ame.vmadapter.repository.VmInstanceDBAccessor;
import com.misator.extern.irm.rpool.vm.model.request.DescribeVmStatusRequest;
import com.misator.extern.irm.rpool.vm.model.response.DescribeVmStatusResponse;
import com.misator.extern.irm.rpool.vt.model.common.IrmBatchAsynOptResponse;
import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.VmBaseInfo;
import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.request.OperateBatchVmRequest;
import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.response.ListVmInfoResponse;
import com.huawei.goku.business.ssp.uportal.service.hybrid.HybridVm;
import com.huawei.goku.business.ssp.uportal.service.hybrid.HybridVmOp;
import com.huawei.goku.common.exception.OperationException;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.vm.model.VMOprMode;
import com.huawei.goku.driver.virtualres.business.vm.model.VmInfo;
import com.huawei.goku.driver.virtualres.business.vm.model.VmStatus;
import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * A thread that performs one stop request per instance. The VM stops themselves run on the shared
 * executor passed in, so run returns once every VM has been submitted, not once every VM has
 * stopped.
 */
public class StopVmInstanceAsyncPool
  extends Thread
{
  private static final AppLogger LOGGER = AppLogger.getInstance(StopVmInstanceAsyncPool.class);
  /**
   * Used only to decide, per instance ID, whether stop takes the EC2 branch or the IRM branch.
   */
  private final VmInstanceDBAccessor VM_DB_ACCESS = (VmInstanceDBAccessor)DaoFactory.getDaoObject(VmInstanceDBAccessor.class);
  private StopVmRequest stopVmRequest;
  private ExecutorService stopVmExecutor;
  /**
   * Read once at construction from the property max_query_stopvm_timeout, with 300000 as the
   * default. It is passed as the wait limit to TaskCenterHelper.waitTaskCenterOperate and appears
   * in the log when that wait ends in failure.
   */
  private int maxQueryStopVmTimeout;
  
  /**
   * The executor is only submitted to and checked for shutdown here; this class never shuts it
   * down.
   */
  public StopVmInstanceAsyncPool(String threadName, ExecutorService stopVmExecutor, StopVmRequest stopVmRequest) {
    super(threadName);
    this.stopVmExecutor = stopVmExecutor;
    this.stopVmRequest = stopVmRequest;
    this.maxQueryStopVmTimeout = PropertiesHelper.getAppProperties("max_query_stopvm_timeout", 300000);
  }
  
  /**
   * Catches every exception so the thread ends with a log entry instead of an uncaught throw. A
   * VmException logs its error code and message, and the "finished" debug line is logged only when
   * no exception occurred.
   */
  public void run()
  {
    String threadName = getName();
    LOGGER.debug("stopVmInstanceTask run, threadName:{}", threadName);
    try
    {
      stopVmInstanceTask(this.stopVmRequest);
    }
    catch (VmException e)
    {
      LOGGER.error("stopVmInstanceTask failed, errorCode={}, errorMsg={}", new Object[] { Integer.valueOf(e.getErrorCode()), e.getMessage() });
      return;
    }
    catch (Exception e)
    {
      LOGGER.error("stopVmInstanceTask failed", e);
      return;
    }
    LOGGER.debug("stopVmInstanceTask run finished, threadName:{}", threadName);
  }
  
  /**
   * Throws VmException 5100003 for a null or incomplete request before anything is submitted. It
   * throws 5100009 only after the loop, and only if at least one submission was rejected.
   */
  public void stopVmInstanceTask(StopVmRequest request)
    throws VmException
  {
    if (request == null)
    {
      LOGGER.error("request is null");
      throw new VmException(5100003, "request is null");
    }
    if (!checkRequest(request))
    {
      LOGGER.error("request is illegal");
      throw new VmException(5100003, "request is illegal");
    }
    List<Future<Exception>> taskList = new ArrayList();
    
    List<String> stopVmList = request.getVmList();
    final String stackID = request.getStackID();
    final String userID = request.getUserID();
    final String userRole = request.getUserRole();
    Future<Exception> task = null;
    VmException rejected = null;
    // Submission is synchronized on the class object, so submissions from all instances of this
    // class are serialized against each other. This does not serialize the stops themselves.
    for (final String stopVmID : stopVmList) {
      synchronized (StopVmInstanceAsyncPool.class)
      {
        try
        {
          task = this.stopVmExecutor.submit(new Callable()
          {
            public Exception call()
            {
              // If the executor was shut down after this task was queued, the task returns null
              // without stopping the VM or changing its status.
              if (StopVmInstanceAsyncPool.this.stopVmExecutor.isShutdown())
              {
                StopVmInstanceAsyncPool.LOGGER.error("stopVmExecutor is shutdown");
                return null;
              }
              int value = 0;
              Exception result = null;
              try
              {
                value = StopVmInstanceAsyncPool.this.stopVminstance(stopVmID, stackID, userID, userRole);
                if (value != 0)
                {
                  StopVmInstanceAsyncPool.LOGGER.error("stopVmInstanceTask() return value is {}. stopVmID={}, stackID={},userID={}, userRole={}", new Object[] { Integer.valueOf(value), stopVmID, stackID, userID, userRole });
                  throw new VmException(5100003, "stopVmInstanceTask Error");
                }
                return result;
              }
              catch (StackException e)
              {
                StopVmInstanceAsyncPool.LOGGER.error("stopVmInstanceTask failed.", e);
                try
                {
                  VmInfoManager.updateResourceStatus(stopVmID, 
                    StackResourceStatus.STATUS_STOP_FAILED.toString(), 
                    e.getErrorCode(), e.getParams());
                }
                catch (StackException e1)
                {
                  StopVmInstanceAsyncPool.LOGGER.error("update vm status failed", e1);
                }
                result = e;
                
                return result;
              }
              catch (Exception e)
              {
                StopVmInstanceAsyncPool.LOGGER.error("stopVmInstanceTask failed.", e);
                try
                {
                  VmInfoManager.updateResourceStatus(stopVmID, 
                    StackResourceStatus.STATUS_STOP_FAILED.toString(), 
                    5100003, null);
                }
                catch (StackException e1)
                {
                  StopVmInstanceAsyncPool.LOGGER.error("update vm status failed", e1);
                }
                result = e;
              }
              return result;
            }
          });
        }
        catch (RejectedExecutionException e)
        {
          LOGGER.error("stopVmInstanceTask submit task is rejected", e);
          try
          {
            VmInfoManager.updateResourceStatus(stopVmID, StackResourceStatus.STATUS_STOP_FAILED.toString(), 
            
              5601006, null);
          }
          catch (StackException e1)
          {
            LOGGER.error("update vm status failed", e1);
          }
          rejected = new VmException(5100009, "stopVmInstanceTask submit task is rejected");
          // continue skips the taskList.add below, so the previous VM's Future is not added a
          // second time for the rejected VM.
          continue;
        }
      }
      taskList.add(task);
    }
    if (rejected != null)
    {
      throw rejected;
    }
  }
  
  /**
   * Calls stop without force mode. It returns 0 whenever stop returns normally, and any
   * StackException propagates to the calling Callable.
   */
  private int stopVminstance(String stopVmID, String stackID, String userID, String userRole)
    throws StackException
  {
    LOGGER.debug("Enter stopVminstance, vmID : {}", stopVmID);
    
    stop(stopVmID, stackID, userID, userRole, false);
    
    LOGGER.debug("Leave stopVminstance");
    
    return 0;
  }
  
  /**
   * The checks run in order: stack ID, user ID, user role, then VM list. The first one that fails
   * logs the reason and returns false. Individual VM IDs are not checked here; a null or empty ID
   * makes stop throw 5100003 inside that VM's task, where it is recorded as a stop failure.
   */
  private boolean checkRequest(StopVmRequest request)
  {
    if (StringHelper.isNullOrEmpty(request.getStackID()))
    {
      LOGGER.error("stack id is null or empty");
      return false;
    }
    if (StringHelper.isNullOrEmpty(request.getUserID()))
    {
      LOGGER.error("user id is null or empty");
      return false;
    }
    if (StringHelper.isNullOrEmpty(request.getUserRole()))
    {
      LOGGER.error("user role is null or empty");
      return false;
    }
    if ((request.getVmList() == null) || (request.getVmList().isEmpty()))
    {
      LOGGER.error("vm list is null or empty");
      return false;
    }
    return true;
  }
  
  public void stop(String resourcePhyID, String stackID, String userID, String userRole, boolean forceStop)
    throws StackException
  {
    LOGGER.debug("enter stop, resourcePhyID({})", resourcePhyID);
    if (StringHelper.isNullOrEmpty(resourcePhyID))
    {
      LOGGER.error("input parameter resourcePhyID is null or empty.");
      throw new StackException(5100003, "resourcePhyID is null or empty.");
    }
    // VmInstanceID is read with the throwing accessor. VmID uses the non-throwing variant because
    // it is only needed for logs and error params.
    Map<String, VmResourceBean> mapRes = VmInfoManager.getResourceAttrByPhyId(resourcePhyID);
    String vmInstanceID = VmInfoManager.getVmResourceValue(mapRes, "VmInstanceID");
    String vmID = VmInstanceMgt.getVmResourceValueWithoutException(mapRes, "VmID");
    // A resource with no instance ID has nothing to stop in the platform, so it is marked "stoped"
    // with code 0 and the method returns.
    if (StringHelper.isNullOrEmpty(vmInstanceID))
    {
      LOGGER.debug("stop vm success, vm instanceid is null");
      VmInfoManager.updateResourceStatus(resourcePhyID, "stoped", 0, null);
      return;
    }
    LOGGER.debug("begin stop vm, resourcePhyID({}), vmInstanceID({}), vmID({})", new Object[] { resourcePhyID, vmInstanceID, vmID });
    // isHibernated returns false on any lookup error, so a failed lookup falls through to a normal
    // stop instead of failing the operation.
    if (isHibernated(vmInstanceID, userID))
    {
      VmInfoManager.updateResourceStatus(resourcePhyID, "stoped", 0, null);
      
      LOGGER.debug("end stop vm, vm is hibernated, resourcePhyID({}), vmInstanceID({}), vmID({})", new Object[] { resourcePhyID, vmInstanceID, vmID });
      return;
    }
    List<String> list = new ArrayList(1);
    list.add(vmInstanceID);
    if (!this.VM_DB_ACCESS.isVMInstanceIDForEC2(vmInstanceID))
    {
      // Stop commands run only when the software service reports stop commands for this resource,
      // or when the attribute map holds a VMStopCommands entry.
      boolean bExsitSoftwreCmd = ((ISoftwareInnerService)InternalServiceFactory.newService(ISoftwareInnerService.class)).isExsitSoftwareCommand("StopCommands", mapRes);
      if ((bExsitSoftwreCmd) || (mapRes.get("VMStopCommands") != null))
      {
        boolean isRunning = false;
        try
        {
          // Only one status read is made (iMaxTimes is 1). A StackException from that read is
          // treated as "not running": the commands are skipped, but the stop itself continues.
          isRunning = queryVmRunningStatus(list, stackID, userID, VmStatus.running, null, 1, vmID, 5102723);
        }
        catch (StackException e)
        {
          LOGGER.warn("vm is not running, so no need to run stop cmd on vm:" + vmInstanceID, e);
        }
        if (isRunning)
        {
          LOGGER.info("vm is running, need to run stop cmd on vm:{}", vmInstanceID);
          // The PVM check runs only on the command path. Any StackException from it, or from
          // runStopCommad, aborts the stop before the IRM request is sent.
          VmInstanceMgt.checkPVMValid(vmInstanceID, userID, stackID);
          runStopCommad(new CommandParam(list, resourcePhyID, stackID, userID, mapRes));
        }
      }
      long taskID = TaskCenterHelper.getTaskID("-1");
      // getTaskID is given "-1" as its argument, and -1 is also the value checked here as the
      // failure result.
      if (taskID == -1L)
      {
        LOGGER.error("getTaskID from task center error");
        throw new StackException(5100003, "getTaskID from task center error");
      }
      com.misator.extern.irm.rpool.vm.model.request.StopVmRequest stopVMRequest = new com.misator.extern.irm.rpool.vm.model.request.StopVmRequest();
      stopVMRequest.setUserId(userID);
      stopVMRequest.setAppId(stackID);
      stopVMRequest.setVmIds(list);
      stopVMRequest.setTaskId(taskID);
      // Force mode is set only when requested; otherwise the request is sent with the request
      // object's default mode.
      if (forceStop) {
        stopVMRequest.setVmOprMode(VMOprMode.force);
      }
      int iRet = 0;
      IrmBatchAsynOptResponse irmResponse = null;
      try
      {
        irmResponse = RemoteInstFactory.getVMServiceInst().stopVm(stopVMRequest);
      }
      catch (ResourceOperationException e)
      {
        String retCode = e.getCode();
        LOGGER.error("stop vm failed, stopVm:{} for vmInstanceID({}).", new Object[] { retCode, vmInstanceID });
        
        iRet = ErrorCodeConvert.convertIRMCode("stopVm", retCode, 5102723);
        
        throw new StackException(iRet, new String[] { vmID }, "stop vm failed, stopVm() failed.");
      }
      catch (Exception e)
      {
        LOGGER.error("stop vm failed, stopVm({}) exception", list);
        throw new StackException(5100003, "stop vm failed, stopVm(stopVMRequest) exception", e);
      }
      if (irmResponse == null)
      {
        LOGGER.error("stop vm failed, stopVm({}) return null.", list);
        throw new StackException(5100003, "stop vm failed, stopVm return null.");
      }
      // Waits for the task center task to reach SUCCESS or FAILED within maxQueryStopVmTimeout. A
      // result of -1 maps to 5102723 and 1 maps to 5102753. Any other non-zero result is passed
      // through convertIRMCode with 5102723 as the fallback, and only 0 falls through to the
      // success update.
      TaskCenterOperateResponse taskResult = TaskCenterHelper.waitTaskCenterOperate(taskID, TaskCenterTaskStatus.SUCCESS, TaskCenterTaskStatus.FAILED, this.maxQueryStopVmTimeout);
      if ((taskResult.getResult() == -1) || (taskResult.getResult() == 1))
      {
        LOGGER.error("stop vm over max time({}) or failed({}), vmId:{}", new Object[] { Integer.valueOf(this.maxQueryStopVmTimeout), taskResult, vmID });
        
        int errorCode = taskResult.getResult() == -1 ? 5102723 : 5102753;
        throw new StackException(errorCode, new String[] { vmID }, "stop vm failed");
      }
      if (taskResult.getResult() != 0)
      {
        LOGGER.error("stop vm error({}), vmId:{}", new Object[] { Integer.valueOf(taskResult.getResult()), vmID });
        int errorCode = ErrorCodeConvert.convertIRMCode("stopVm", String.valueOf(taskResult.getResult()), 5102723);
        throw new StackException(errorCode, new String[] { vmID }, "stop vm failed");
      }
    }
    else
    {
      // For EC2 instances the stop goes through the hybrid VM service instead of IRM. No stop
      // commands are run and no task center task is created on this branch.
      OperateBatchVmRequest operateReq = new OperateBatchVmRequest();
      operateReq.setType("stop");
      List<String> ec2InstIDs = new ArrayList();
      ec2InstIDs.add(vmInstanceID);
      operateReq.setVmIds(ec2InstIDs);
      try
      {
        LOGGER.info("stop vm instance: ec2InstIDs={}", ec2InstIDs);
        HybridVm.operateVm(null, operateReq, 33L, null, null, null);
      }
      catch (OperationException e)
      {
        LOGGER.error("stop vm instance: OperationException e", e);
        // The OperationException's detail is only logged; the thrown StackException carries just
        // 5100003.
        throw new StackException(5100003);
      }
      waitStopEC2Instance(vmInstanceID);
      LOGGER.info("stop vm instance: stopped succeed. vmInstanceID={}", vmInstanceID);
    }
    // Reached only when the chosen branch returned without throwing, so "stoped" is written only
    // after a confirmed stop.
    VmInfoManager.updateResourceStatus(resourcePhyID, "stoped", 0, null);
    LOGGER.debug("end stop vm, resourcePhyID({}), vmInstanceID({}), vmID({})", new Object[] { resourcePhyID, vmInstanceID, vmID });
  }
  
  /**
   * Polls the hybrid listing up to 600000 / 20000 + 1 = 31 times and sleeps 20000 ms after each
   * read that is not "stopped". A VM that never stops therefore waits through 31 sleeps (620000
   * ms) before StackException 5102754 is thrown.
   */
  private void waitStopEC2Instance(String ec2InstID)
    throws StackException
  {
    int maxQueryApplyVmTimeout = 600000;
    int iMaxTimes = maxQueryApplyVmTimeout / 20000 + 1;
    for (int i = 0; i < iMaxTimes; i++)
    {
      ListVmInfoResponse listVMInfoResp = new ListVmInfoResponse();
      try
      {
        // A failure in the listing call aborts the wait immediately with 5100003; it is not
        // retried on the next poll.
        listVMInfoResp = HybridVmOp.listVm(ec2InstID);
      }
      catch (Exception e)
      {
        LOGGER.error("waitStopEC2Instance: Exception e", e);
        throw new StackException(5100003, "describe vmstatus failed, describeVmStatus() exception", e);
      }
      VmBaseInfo vmInfo = (VmBaseInfo)listVMInfoResp.getVms().get(0);
      // Only the first listed VM is inspected. A null entry is treated the same as "stopped" and
      // ends the wait successfully.
      if ((vmInfo != null) && (!"stopped".equals(vmInfo.getStatus())))
      {
        try
        {
          Thread.sleep(20000L);
        }
        catch (InterruptedException e)
        {
          // An interrupt restores the flag and ends the wait with an error.
          LOGGER.error("waitStopEC2Instance: sleep error.");
          Thread.currentThread().interrupt();
          throw new StackException(5100003, "wait stop vm instance interrupted", e);
        }
      }
      else
      {
        LOGGER.info("waitStopEC2Instance: vm stopped succeed. vmInstance={}", ec2InstID);
        return;
      }
    }
    LOGGER.error("stop vm instance({}) timeout.", ec2InstID);
    throw new StackException(5102754, "stop vm instance timeout.");
  }
  
  /**
   * Runs the software service's stop step first and then the VMStopCommands entry on the VM node.
   * Both use the node ID, node IP and OS type taken from the CommandRequest built from cmdParam.
   */
  public static void runStopCommad(CommandParam cmdParam)
    throws StackException
  {
    LOGGER.debug("Start runStopCommad, cmdParam={}", cmdParam);
    // The first entry of cmdParam's VM list is taken as the instance the commands target, so the
    // list must not be empty.
    CommandRequest commandRqt = VmInstanceMgt.buildCommandInfo(cmdParam);
    String vmInstanceId = (String)cmdParam.getVmList().get(0);
    String vmNodeID = commandRqt.getVmNodeID();
    String vmNodeIP = commandRqt.getVmNodeIP();
    OsType osType = commandRqt.getOsType();
    String resourcePhyID = cmdParam.getResourcePhyID();
    String stackID = cmdParam.getStackID();
    Map<String, VmResourceBean> mapRes = cmdParam.getMapRes();
    RequestInfo reqInfo = new RequestInfo(resourcePhyID, osType, vmNodeID, vmNodeIP, stackID, vmInstanceId);
    try
    {
      ((ISoftwareInnerService)InternalServiceFactory.newService(ISoftwareInnerService.class)).stop(reqInfo, mapRes);
      VmCommandManager.runCommandsOnVm((VmResourceBean)mapRes.get("VMStopCommands"), vmNodeIP, vmNodeID, osType, (String)cmdParam.getVmList().get(0));
    }
    catch (StackException e)
    {
      String vmID = VmInstanceMgt.getVmResourceValueWithoutException(mapRes, "VmID");
      // A StackException from either step is rewritten before rethrowing: 5102727 becomes 5102742,
      // and every other code becomes 5102743. Its params are replaced with the VmID. Exceptions of
      // other types are not caught here and propagate unchanged.
      if (5102727 == e.getErrorCode()) {
        e.setErrorCode(5102742);
      } else {
        e.setErrorCode(5102743);
      }
      e.setParams(new String[] { vmID });
      throw e;
    }
    LOGGER.debug("End runStopCommad");
  }
  
  /**
   * Returns true as soon as the first listed VM reports tagetStatus, or secTargetStatus when that
   * is non-null. It returns false after iMaxTimes reads without a match. A failing, null or
   * status-less response throws instead of counting as a miss.
   */
  private boolean queryVmRunningStatus(List<String> listVms, String stackID, String userID, VmStatus tagetStatus, VmStatus secTargetStatus, int iMaxTimes, String vmID, int defaultError)
    throws StackException
  {
    LOGGER.debug("Start queryVmRunningStatus");
    if ((listVms == null) || (tagetStatus == null) || (StringUtils.isEmpty(stackID)) || (StringUtils.isEmpty(userID)) || (StringUtils.isEmpty(vmID)))
    {
      LOGGER.error("[AME]queryVmRunningStatus: input params is null or empty.");
      throw new StackException(5100003);
    }
    String vmInstance = (String)listVms.get(0);
    DescribeVmStatusRequest describeVmStatusReq = new DescribeVmStatusRequest();
    describeVmStatusReq.setUserId(userID);
    describeVmStatusReq.setAppId(stackID);
    describeVmStatusReq.setVmIds(listVms);
    DescribeVmStatusResponse describeVmStatusResp = null;
    Map<String, VmStatus> vmStatusMap = null;
    VmStatus vmStatus = null;
    // Every read that does not match is followed by a 10000 ms sleep, including the last one. As
    // called from stop with iMaxTimes 1, a VM that is not running costs one read plus a 10000 ms
    // sleep before false is returned.
    for (int i = 0; i < iMaxTimes; i++)
    {
      try
      {
        describeVmStatusResp = RemoteInstFactory.getVMServiceInst().describeVmStatus(describeVmStatusReq);
      }
      catch (ResourceOperationException e)
      {
        String retCode = e.getCode();
        LOGGER.error("describe vmstatus failed, describeVmRunningStatus:{} failed for listVms({}).", new Object[] { retCode, listVms });
        
        // Unlike stop, no operation name is passed to convertIRMCode here; the caller's
        // defaultError is used as the fallback code.
        int iRetCode = ErrorCodeConvert.convertIRMCode(null, retCode, defaultError);
        
        throw new StackException(iRetCode, new String[] { vmID }, "describeVmRunningStatus() failed:" + iRetCode);
      }
      catch (Exception e)
      {
        throw new StackException(5100003, "describe vmrunningstatus failed, describeVmRunningStatus(describeVmStatusReq) exception", e);
      }
      if (describeVmStatusResp == null)
      {
        throw new StackException(5100003, "describe vmrunningstatus failed, describeVmRunningStatus(describeVmStatusReq) return null");
      }
      vmStatusMap = describeVmStatusResp.getStatuses();
      if (vmStatusMap == null)
      {
        LOGGER.error("describeVmRunningStatus return describeVmStatusResp.getStatuses() is null.");
        throw new StackException(5100003, "describeVmRunningStatus return describeVmStatusResp.getStatuses() is null.");
      }
      // The status map is keyed by instance ID. A missing entry yields null, which matches neither
      // target status.
      vmStatus = (VmStatus)vmStatusMap.get(vmInstance);
      if (tagetStatus.equals(vmStatus))
      {
        LOGGER.debug("vm instance({}) is in target status({}).", new Object[] { vmInstance, vmStatus });
        return true;
      }
      if ((secTargetStatus != null) && (secTargetStatus.equals(vmStatus)))
      {
        LOGGER.debug("vm instance({}) is in second target status({}).", new Object[] { vmInstance, vmStatus });
        return true;
      }
      LOGGER.debug("vm instance({}) is in middle status({}) on times({}).", new Object[] { vmInstance, vmStatus, Integer.valueOf(i) });
      try
      {
        Thread.sleep(10000L);
      }
      catch (InterruptedException e) {}
    }
    LOGGER.error("query vm instance({}) status timeout. target status({}), current status({}), secondTarget status({})", new Object[] { vmInstance, tagetStatus, vmStatus, secTargetStatus });
    return false;
  }
  
  /**
   * Returns true only when the IRM query succeeds, returns an entry for vmId, and that entry's
   * status is hibernated. Every error or missing value yields false, so the caller proceeds with a
   * normal stop.
   */
  private boolean isHibernated(String vmId, String userId)
  {
    if (StringUtils.isEmpty(vmId))
    {
      LOGGER.debug("isHibernated, vmId is null");
      return false;
    }
    List<String> vms = new ArrayList();
    vms.add(vmId);
    Map<String, VmInfo> vmMap = null;
    try
    {
      // The query is passed a null third argument and covers only this single VM.
      vmMap = VmInstanceMgt.queryVmLstInfoInIrm(vms, userId, null);
    }
    catch (StackException e)
    {
      LOGGER.error("VmInstanceMgt.queryVmLstInfoInIrm error.", e);
      return false;
    }
    if ((vmMap == null) || (vmMap.isEmpty()))
    {
      LOGGER.error("isHibernated error, VmInstanceMgt.queryVmLstInfoInIrm return null");
      return false;
    }
    VmInfo info = (VmInfo)vmMap.get(vmId);
    if (info == null)
    {
      LOGGER.error("isHibernated error, VmInstanceMgt.queryVmLstInfoInIrm return vminfo is null");
      return false;
    }
    if (VmStatus.hibernated.equals(info.getStatus())) {
      return true;
    }
    return false;
  }
}
