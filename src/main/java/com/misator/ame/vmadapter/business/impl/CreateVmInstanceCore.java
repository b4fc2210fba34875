/*
 * Creates the virtual machine behind one stack resource and waits until it is usable, recording
 * its progress as a status on the resource's database record ("vm_creating", then "vm_created").
 * createVmInstance first checks whether an earlier attempt already left a VM behind. It then
 * keeps, deletes and recreates, or builds the VM in one of two ways, chosen by
 * vmInfo.isCreateSG(). One way applies through IRM, waits on the returned task in the task center,
 * and polls VM status until it is running with a valid IP. The other creates a web-server VM
 * through HybridVmOp, with a user-data script that points it at the stack's database VM, and polls
 * until HybridVmOp lists it as running. Subclasses supply createVmResourceTask.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorCodeConvert;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.vmadapter.business.model.VMTask;
import com.misator.ame.vmadapter.business.util.IPCheckHelper;
import com.misator.ame.vmadapter.business.util.PropertiesHelper;
import com.misator.ame.vmadapter.itfc.model.CreateVmInfo;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;
import com.misator.ame.vmadapter.repository.VmInstanceDBAccessor;
import com.misator.ame.vmadapter.repository.db.model.VMInstanceBean;
import com.misator.ame.vmtemplate.business.constants.VMTemplateData;
import com.misator.extern.irm.rpool.vm.model.request.DescribeVmInfoRequest;
import com.misator.extern.irm.rpool.vm.model.request.DescribeVmStatusRequest;
import com.misator.extern.irm.rpool.vm.model.response.DescribeVmStatusResponse;
import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.VmBaseInfo;
import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.response.ListVmInfoResponse;
import com.huawei.goku.business.ssp.uportal.service.hybrid.HybridVmOp;
import com.huawei.goku.business.ssp.uportal.service.hybrid.model.HybridVmDo;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.vm.model.Nic;
import com.huawei.goku.driver.virtualres.business.vm.model.VmInfo;
import com.huawei.goku.driver.virtualres.business.vm.model.VmStatus;
import com.huawei.goku.driver.virtualres.business.vm.model.response.DescribeVmInfoResponse;
import com.huawei.goku.framework.common.utils.Base64Utils;
import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;
import com.huawei.goku.taskcenter.model.TaskCenterTaskInfo;
import com.huawei.goku.taskcenter.model.request.TCQueryTaskDetailInfoRequest;
import com.huawei.goku.taskcenter.model.response.TCQueryTaskDetailInfoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * Abstract base that adds create, recover and wait logic on top of CreateVmFromIrm; subclasses
 * implement createVmResourceTask and can call createVmInstance.
 */
public abstract class CreateVmInstanceCore extends CreateVmFromIrm
{
    private final AppLogger LOGGER = AppLogger.getInstance(CreateVmInstanceCore.class);
    
    /**
     * DAO for the VM instance records; it holds resource status, the VM id and basic template info
     * keyed by the resource (physical) id.
     */
    private final VmInstanceDBAccessor VM_DB_ACCESS = (VmInstanceDBAccessor)DaoFactory.getDaoObject(VmInstanceDBAccessor.class);

    /**
     * Creates the VM of createVmInfo in the stack, with its post commands and software installs.
     */
    public abstract int createVmResourceTask(CreateVmInfo createVmInfo, String stackID,
            String userID, String userRole) throws StackException;

    /**
     * Returns true only when an existing VM for vmInstanceID is already "running"; it then adds
     * that VM to listVms and skips every wait. In all other cases it returns false, after the VM
     * has been created or recreated and has passed polling. On that path the resource status ends
     * at "vm_created". Any failure is raised as a StackException. The polling helpers read
     * listVms.get(0), so the new VM is the one polled only when listVms was empty on entry.
     */
    public boolean createVmInstance(VMTemplateData vmTemplateData, String stackID, String vmInstanceID, CreateVmInfo vmInfo, List<String> listVms, String userID,
            String userRole) throws StackException
    {
        // Both stay null for a fresh creation; on a resumed attempt they are filled from the
        // attributes recorded by an earlier run.
        String vmInstance = null;
        String vmTaskUri = null;
        // Only a resumed attempt looks up an earlier VM; for a first attempt vmInstance stays null
        // and the code goes straight to creation.
        if (vmInfo.isVmCreating())
        {
            // check if vm is already created
            Map<String, VmResourceBean> mapRes = null;
            try
            {
                // A lookup failure is only logged; mapRes stays null and the code goes on to the
                // attribute reads below.
                mapRes = VmInfoManager.getResourceAttrByPhyId(vmInstanceID);
            }
            catch (StackException e)
            {
                LOGGER.warn(new StringBuilder("get vm instance exception for vmInstanceID:").append(vmInstanceID).toString(), e);
            }
            vmInstance = VmInstanceMgt.getVmResourceValueWithoutException(mapRes, "VmInstanceID");
            vmTaskUri = VmInstanceMgt.getVmResourceValueWithoutException(mapRes, "VmTaskUri");
        }

        // No VM id is known, so the VM is built from scratch rather than inspected or cleaned up.
        if (vmInstance == null)
        {
            LOGGER.info("stack({}) phy({}) vmCreating({}): start create vm from scratch", new Object[]{stackID, vmInstanceID, vmInfo.isVmCreating()});
            // No vm instance is created, so it's a new vm creating
            if(vmInfo.isCreateSG())
            {
            // The IRM path returns both the new VM id and the task URI that is waited on further
            // down.
            VMTask vmTask = createVmInstanceFromIrm(vmInstanceID, vmTemplateData, stackID, vmInfo, userID);
            vmInstance = vmTask.getVmID();
            vmTaskUri = vmTask.getTaskUri();
            }
            else
            {
                // On the hybrid path the database record is written first with CREATE_IN_PROGRESS,
                // so the VM id can be attached to it after creation.
                VM_DB_ACCESS.saveVmInstanceBasicInfo(vmInstanceID, vmTemplateData.getVmTemplateUUID(),
                        vmTemplateData.getName(), vmTemplateData.getDescription(), vmInfo.getResourceKey(), StackResourceStatus.CREATE_IN_PROGRESS.getValue());
                try
                {
                	// The script replaces "localhost" in the web application's config file with
                	// the database VM's address and restarts the web server. If getDBIPAddr
                	// returns null, replace throws, and the catch below turns that into
                	// StackException 5100003.
                	String dbAddr = getDBIPAddr(stackID);
                	String userData = "#!/bin/bash -v\n sed -i s/localhost/{db_addr}/ /var/www/html/wordpress/wp-config.php\n service apache2 restart\n";
                	userData = userData.replace("{db_addr}", dbAddr);

                    LOGGER.error("USERDATA TEST: userData={}",userData);
                    //encode
                    userData = Base64Utils.encode(userData.getBytes());
                    LOGGER.error("USERDATA TEST: userData={}",userData);
                	
                    // create the web server vm on the hybrid cloud
                    List<HybridVmDo> ec2VMs = HybridVmOp.createVM(33L,
                            "", vmInfo.getVdcID(), "amazon_innet", "", 1,
                            "scaling", vmInfo.getAppName() +"-WebServer", 
                            null, true, userData);
                    // Only one VM is requested (count 1), so the first returned entry is taken as
                    // the new instance.
                    vmInstance = ec2VMs.get(0).getInstID();

                    // The provider instance id is stored under "VmInstanceID"; a later resumed
                    // attempt reads it back from there, and the delete branch reads it to remove
                    // the VM.
                    Map<String, VmResourceBean> attrData = new HashMap<String, VmResourceBean>();
                    attrData.put("VmInstanceID", new VmResourceBean(vmInstance, "String"));
                    VM_DB_ACCESS.updateVMInstance(vmInstanceID, attrData);
                }
                catch(Exception e)
                {
                	LOGGER.error("createVmInstance: Exception e", e);
                    // Every failure on this path, including a creation error or an empty result
                    // list, is reported as the same code; the cause is only logged.
                    throw new StackException(5100003);
                }
            }
            // create vm instance success, update vm instance status to "vm_creating"
            VmInfoManager.updateResourceStatus(vmInstanceID, "vm_creating", 0, null);
        }
        else
        {
    		 // A VM id exists from an earlier attempt, so the stored resource status decides
    		 // whether to reuse it, wait on it, or replace it.
    		 String state = null;
             try
             {
                 // An empty id or a missing record makes getResourceStatus throw, and that
                 // exception is passed straight to the caller.
                 state = getResourceStatus(vmInstanceID);
             }
             catch(StackException e)
             {
                 LOGGER.error(new StringBuilder("get vm state exception for phyID:").append(vmInstanceID).toString(), e);
                 throw e;
            }
             
            // The null, "vm_creating" and "vm_created" states all fall through to the shared wait
            // below, using the VM id and task URI recovered above.
            if(state == null)
            {                  
                 LOGGER.warn("stack({}) phy({}) vm({}): vm is in null state, so no need to delete vm", new Object[]{stackID, vmInstanceID, vmInstance});
                 // just reset the vm status, it will not block the later stage.
                 VmInfoManager.updateResourceStatus(vmInstanceID, "vm_creating", 0, null);
            }
            else if("vm_creating".equals(state))
            {
                LOGGER.warn("stack({}) phy({}) vm({}): vm is in state({}), so no need to delete vm", new Object[]{stackID, vmInstanceID, vmInstance, state});
            }
            else if("vm_created".equals(state))
            {
                LOGGER.warn("stack({}) phy({}) vm({}): vm is in state({}), so no need to delete vm", new Object[]{stackID, vmInstanceID, vmInstance, state});
            }
            else if("running".equals(state))
            {
                LOGGER.warn("stack({}) phy({}) vm({}): vm is in state({}), so no need to continue to creating vm", new Object[]{stackID, vmInstanceID, vmInstance, state});
                // A running VM needs no further wait, so the method returns early with true and
                // leaves the status untouched.
                listVms.add(vmInstance);
                return true;
            }
            else
            {
                // Any other state, such as a failure status, leads to deleting the old VM and
                // creating a new one under the same resource id.
                LOGGER.warn("stack({}) phy({}) vm({}): vm is in state({}), so need delete vm and try to creat vm", new Object[]{stackID, vmInstanceID, vmInstance, state});
                // need to delete vm firstly
                try
                {
                    if(vmInfo.isCreateSG())
                    {
                    	// On the IRM path the existing delete routine is used with the resource
                    	// and stack ids.
                    	VmInstanceMgt.delete(vmInstanceID, stackID, userID, true, false, false, true);
                    }
                    else
                    {
                        // On the hybrid path the provider id saved at creation is read back from
                        // the record, and that instance is deleted directly.
                        VMInstanceBean vmInstanceBean = VM_DB_ACCESS.getVMInstanceByResourceId(vmInstanceID);
                        
                        String ec2InstID = vmInstanceBean.getVmInstanceId();

                        HybridVmDo ec2InstanceBean = new HybridVmDo();
                        ec2InstanceBean.setCloudInfraID(33L);
                        ec2InstanceBean.setInstID(ec2InstID);   
                        HybridVmOp.deleteVM(ec2InstanceBean);
                    }
                }
                catch (StackException e)
                {
                    LOGGER.error("delete vm failed.", e);
                    // Both catch blocks wrap the delete failure as 5100003 and keep the cause, so
                    // creation is never retried over a VM that was not removed.
                    throw new StackException(5100003, e.getMessage(), e);
                }
                catch (Exception e)
                {
                    LOGGER.error("delete vm failed.", e);
                    throw new StackException(5100003, e.getMessage(), e);
                }
                
                // The recreation repeats the fresh-creation steps, giving a new VM id (and on the
                // IRM path, a new task URI).
                if(vmInfo.isCreateSG())
                {
	                // create vm instance
	                VMTask vmTask = createVmInstanceFromIrm(vmInstanceID, vmTemplateData, stackID, vmInfo, userID);
	                vmInstance = vmTask.getVmID();
	                vmTaskUri = vmTask.getTaskUri();
                }
                else
                {
                    VM_DB_ACCESS.saveVmInstanceBasicInfo(vmInstanceID, vmTemplateData.getVmTemplateUUID(),
                            vmTemplateData.getName(), vmTemplateData.getDescription(), vmInfo.getResourceKey(), StackResourceStatus.CREATE_IN_PROGRESS.getValue());
                    try
                    {
                    	String dbAddr = getDBIPAddr(stackID);
                    	String userData = "#!/bin/bash -v\n sed -i s/localhost/{db_addr}/ /var/www/html/wordpress/wp-config.php\n service apache2 restart\n";
                    	userData = userData.replace("{db_addr}", dbAddr);

                        LOGGER.error("USERDATA TEST: userData={}",userData);
                        //encode
                        userData = Base64Utils.encode(userData.getBytes());
                        LOGGER.error("USERDATA TEST: userData={}",userData);
                        
                        List<HybridVmDo> ec2VMs = HybridVmOp.createVM(33L,
                                "", vmInfo.getVdcID(), "amazon_innet", "", 1,
                                "scaling", vmInfo.getAppName() +"-WebServer", 
                                null, true, userData);
                        vmInstance = ec2VMs.get(0).getInstID();

                        Map<String, VmResourceBean> attrData = new HashMap<String, VmResourceBean>();
                        attrData.put("VmInstanceID", new VmResourceBean(vmInstance, "String"));
                        VM_DB_ACCESS.updateVMInstance(vmInstanceID, attrData);
                    }
                    catch(Exception e)
                    {
                    	LOGGER.error("createVmInstance: Exception e", e);
                        throw new StackException(5100003);
                    }
                }
                // The status is set back to "vm_creating" so that a later resumed run treats this
                // VM as still pending.
                VmInfoManager.updateResourceStatus(vmInstanceID, "vm_creating", 0, null);
            }
        }

        // The VM id is added before polling, because both polling methods take it from listVms.
        listVms.add(vmInstance);
        if(vmInfo.isCreateSG())
        {
        	// With the default of 0, the division below gives times 0, which makes waitTaskStatus
        	// wait with no limit; for example 600000 ms gives 30 rounds of 20 s.
        	int maxApplyVmTaskTimeout = PropertiesHelper.getAppProperties("max_applyvm_task_timeout", 0);
	        // wait vm task
	        int retCode = waitTaskStatus("applyVm", vmTaskUri, 20000L, maxApplyVmTaskTimeout / 20000);
	        
	        // parse errorcode
	        parseTaskCode(retCode, stackID, userID, vmInfo.getVdcID(), vmTemplateData, vmInstance);
        }
        LOGGER.debug("applyVm success, vm instanceID:{}, stackID:{}", new Object[]{vmInstance, stackID});

        // query createVm status
        if(vmInfo.isCreateSG())
        {
        	// On the IRM path the code polls create status and then VM status, and requires a
        	// valid IP before it accepts the VM.
        	queryVmApplyStatus(listVms, stackID, userID);
        }
        else
        {
        	// On the hybrid path the only check is that the instance is listed as "running".
        	queryEC2InstanceApplyStatus(listVms);
        }

        // update vm instance status to "vm_created"
        VmInfoManager.updateResourceStatus(vmInstanceID, "vm_created", 0, null);
        // False tells the caller that creation and waiting happened in this call, not that they
        // failed; failures are raised as exceptions.
        return false;
    }
    
    /**
     * Finds the IP of the stack's database VM so it can go into the web server's user data. The
     * method returns null for an empty stack id, a remote failure, a non-"0" error code, or a
     * response it cannot read.
     */
    private String getDBIPAddr(String stackID) throws StackException {
        if(StringUtils.isEmpty(stackID))
        {
            LOGGER.error("getDBIPAddr: stackID is null");
            return null;
        }

        // The database VM is found through its stored instance id for the stack and then described
        // remotely as a one-element list.
        String vmInstanceID = VM_DB_ACCESS.getDBVMInstanceID(stackID);
        List<String> listVMs = new ArrayList<String>();
        listVMs.add(vmInstanceID);

        DescribeVmInfoRequest descReq = new DescribeVmInfoRequest();
        descReq.setVmIds(listVMs);
        
        DescribeVmInfoResponse descResp = null;

        try
        {
        	descResp = RemoteInstFactory.getVMServiceInst().describeVmInfo(descReq);
        }
        catch (ResourceOperationException e1)
        {
        	LOGGER.error("getDBIPAddr: ResourceOperationException e1",e1);
        	return null;
        }
        if(null != descResp && descResp.getErrorCode().equals("0"))
        {
            VmInfo vmDetail = null;
            String ipAddr = null;
            
            try
            {                        
                // Only the first VM in the result and its first NIC are used; a missing VM or NIC
                // throws here and is caught below as null.
                vmDetail = descResp.getVmInfos().values().iterator().next();
                ipAddr = vmDetail.getVmConfig().getNics().get(0).getIp();
            }
            catch(Throwable e)
            {
            	LOGGER.error("getDBIPAddr: Throwable e",e);
                return null;
            }        
            LOGGER.error("getDBIPAddr: ipAddr={}",ipAddr);
            return ipAddr;
        }
        LOGGER.error("getDBIPAddr: descResp={}",descResp);
        return null;
    }
    
    /**
     * Reads the stored status string for a resource; the result can be null, and callers treat
     * null as a separate state.
     */
    private String getResourceStatus(String resourceID) throws StackException
    {
        LOGGER.info("[AME]getResourceStatus: resourceID={}",resourceID);
    	if(StringUtils.isEmpty(resourceID))
        {
            LOGGER.info("[AME]getResourceStatus: resourceID empty");
        	throw new StackException(5100003);
        }
                
        // A missing record is raised as 5103001, which is kept apart from the 5100003 raised for
        // an empty id.
        VMInstanceBean vmInstance = VM_DB_ACCESS.getVMInstanceByResourceId(resourceID);
        if(null == vmInstance)
        {
            LOGGER.info("[AME]getResourceStatus: vmInstance null");
            throw new StackException(5103001);
        }
        return vmInstance.getStatus();
    }
    
    /**
     * Polls a task-center task every interval milliseconds and returns 0 on success, 1 on timeout
     * or interruption, or a converted error code when the task ends as FAILED or COMPLETED. A null
     * response or null task info is raised at once as a StackException, but query exceptions only
     * use up an attempt.
     */
    private int waitTaskStatus(String taskType, String taskUri, long interval, int times) throws StackException
    {
        LOGGER.debug("waitTaskStatus: enter wait task. taskType:{}, taskUri:{}, times:{}", new Object[]{taskType, taskUri, times});

        // -1 is the fallback given to the parser; that value means there is no task to wait for,
        // and it is reported as success (0).
        long taskID = StringHelper.parseLongFromString(taskUri, -1L);
        if(taskID == -1L)
        {
            LOGGER.warn("waitTaskStatus: request parameter 'taskUri' is null, no need to waitTaskStatus.");
            return 0;
        }

        // initialize IRM task requet, query sub task info.
        TCQueryTaskDetailInfoRequest queryRequest = new TCQueryTaskDetailInfoRequest("0", taskID);
        queryRequest.setWithSubTask(true);
        TCQueryTaskDetailInfoResponse queryResponse = null;
        TaskCenterTaskInfo mainTaskInfo = null;
        
        // Counts polling rounds; it is checked against times before each round.
        int index = 0;
        while (true)
        {
            // index grows before the sleep and the query, so failed queries also use up attempts;
            // times 0 disables the limit entirely. With times 3 there are at most three
            // sleep-and-query rounds before 1 is returned.
            if(times != 0 && index >= times)
            {
                LOGGER.error("waitTaskStatus: wait task time out. taskType:{}, taskUri:{}, times:{}", new Object[]{taskType, taskUri, times});
                return 1;
            }
            index++;
            try
            {
                Thread.sleep(interval);
            }
            catch (InterruptedException e)
            {
                LOGGER.warn("waitTaskStatus: sleep fail.");
                // The interrupt status is restored and the wait ends as a timeout.
                Thread.currentThread().interrupt();
                return 1;
            }
            
            try
            {
                // Sub-task details are requested (setWithSubTask above), so that a failure code
                // can be read from them after the loop.
                queryResponse = RemoteInstFactory.getTaskCenterService().queryTaskDetailInfo(queryRequest);
            }
            catch (ResourceOperationException e)
            {
                LOGGER.error("ITaskCenterService.queryTaskInfo() Exception. e = {}", e);
                continue;
            }

            if (null == queryResponse)
            {
                LOGGER.error("ITaskCenterService.queryTaskInfo() return null. ");
                throw new StackException(5100003, "ITaskCenterService.queryTaskInfo() Exception");
            }

            mainTaskInfo = queryResponse.getTaskInfo();
            if (null == mainTaskInfo)
            {
                LOGGER.error("ITaskCenterService.queryTaskInfo, return taskInfo is null");
                throw new StackException(5100003, "ITaskCenterService.queryTaskInfo() Exception");
            }

            /* Requested task status judge */
            TaskCenterTaskStatus taskStatus = mainTaskInfo.getStatus();
            // Only SUCCESS returns 0; FAILED and COMPLETED both break out to the failure handling
            // below.
            if (TaskCenterTaskStatus.SUCCESS.equals(taskStatus))
            {
                LOGGER.info("waitTaskStatus: task({}) success.", taskUri);
                return 0;
            }
            else if (TaskCenterTaskStatus.FAILED.equals(taskStatus)
                    || TaskCenterTaskStatus.COMPLETED.equals(taskStatus))
            {
                break;
            }
            else
            {
                //do nothing special, just wait again..
                LOGGER.debug("waitTaskStatus: in middle status, taskType:{}, taskUri:{}, taskStatus:{}, index:{}, times:{}", new Object[]{taskType, taskUri, taskStatus, index, times});
                continue;
            }
        }
        
        // when task is failed, obtain subtask info to get the errorCode.
        LOGGER.error("waitTaskStatus: {} task({}) is failed!", new Object[]{taskType, taskUri});
        
        int code = 0;
        String irmCode = null;
        
        List<TaskCenterTaskInfo> subTaskInfoList = null;
        TaskCenterTaskInfo subTaskInfo = null;

        // queryResponse still holds the last response from the loop, which is the one that
        // reported the end state.
        subTaskInfoList = queryResponse.getSubTaskInfos();
        if (subTaskInfoList != null && !subTaskInfoList.isEmpty()) {
            for(int i=0; i<subTaskInfoList.size(); i++)
            {      
                 subTaskInfo = subTaskInfoList.get(i);
                 if(null != subTaskInfo)
                 {
                	 // only the first non-null sub task is used
                	irmCode = subTaskInfo.getErrorCode() != null ? subTaskInfo.getErrorCode() : irmCode;
                	break;
                 }
            }
        }

        // falls back to the default code if no irm code was found in the sub tasks
        code = ErrorCodeConvert.convertIRMCode("queryTask", irmCode, 5102719);
        // This code is passed to parseTaskCode by createVmInstance, and any non-zero value there
        // raises an exception.
        LOGGER.error("waitTaskStatus: task({}) failed reason:{}", new Object[]{taskUri, code});
        return code;
    }
    
    /**
     * Polls the hybrid instance held in listVms.get(0) every 20 s until it is listed as "running",
     * and throws 5102719 if it never is. With the default timeout of 1800000 ms it makes 1800000 /
     * 20000 + 1 = 91 attempts.
     */
    private void queryEC2InstanceApplyStatus(List<String> listVms) throws StackException
    {
	    String vmInstance = listVms.get(0);
	    
    	int maxQueryApplyVmTimeout = PropertiesHelper.getAppProperties("max_query_applyvm_timeout", 1800000);
        int iMaxTimes = maxQueryApplyVmTimeout / 20000 + 1;
        ListVmInfoResponse listVMInfoResp;
        for (int i = 0; i < iMaxTimes; i++)
        {
        	listVMInfoResp = new ListVmInfoResponse();
            try
            {
                // A listing failure is not retried; it ends the wait at once with 5100003.
                listVMInfoResp = HybridVmOp.listVm(vmInstance);
            }
            catch(Exception ex)
            {
                LOGGER.error("queryEC2InstanceApplyStatus: Exception e", ex);
                throw new StackException(5100003,
                        "describe vmstatus failed, describeVmStatus() exception", ex);
			}

           // The status is read from the first listed VM only.
           VmBaseInfo vmInfo = listVMInfoResp.getVms().get(0);

            if("running".equals(vmInfo.getStatus()))
            {
                LOGGER.info("queryEC2InstanceApplyStatus: vm created succeed. vmInstance={}",vmInstance);
                return;
            }
            
            try
            {
                Thread.sleep(20000L);
            }
            catch(InterruptedException e)
            {
                LOGGER.error("queryVmApplyStatus: sleep error.");
                Thread.currentThread().interrupt();
                // On interrupt the flag is restored and the loop ends, which leads to the timeout
                // exception below.
                break;
            }
        }
        LOGGER.error("create vm instance({}) timeout.", vmInstance);
        throw new StackException(5102719, "create vm instance timeout.");
    }
    
    /**
     * Polls the IRM VM held in listVms.get(0) every 20 s, with the same 91-attempt default as the
     * hybrid poll. It returns only when the VM is running and checkVMIPValid accepts its IP;
     * create_failed, an unknown status or a remote error ends the wait with an exception.
     */
    private void queryVmApplyStatus(List<String> listVms, String stackID, String userID) throws StackException
    {
	    String vmInstance = listVms.get(0);

        DescribeVmStatusRequest describeVmStatusReq = new DescribeVmStatusRequest();
        describeVmStatusReq.setUserId(userID);
        describeVmStatusReq.setAppId(stackID);
        describeVmStatusReq.setVmIds(listVms);
        
        DescribeVmStatusResponse describeVmStatusResp = null;

    	int maxQueryApplyVmTimeout = PropertiesHelper.getAppProperties("max_query_applyvm_timeout", 1800000);
        int iMaxTimes = maxQueryApplyVmTimeout / 20000 + 1;
        // Keeps the parsed result from the previous poll; its create-finished flag chooses which
        // status query the next round uses.
        ParseVmStatusResponse parseRsp = new ParseVmStatusResponse();
        for (int i = 0; i < iMaxTimes; i++)
        {
            try
            {
                // Create status is queried until creation is reported finished; after that the
                // ordinary VM status is queried.
                if(!parseRsp.getIsCreateFinisded())
                {
                	describeVmStatusResp = RemoteInstFactory.getVMServiceInst().describeVmCreateStatus(describeVmStatusReq);
                }
                else
                {
                    describeVmStatusResp = RemoteInstFactory.getVMServiceInst().describeVmStatus(describeVmStatusReq); 
                }
            }
            catch (ResourceOperationException e)
            {
                // The IRM error code is converted to a stack code, with 5102719 as the default
                // when it cannot be mapped.
                String retCode = e.getCode();
    
                LOGGER.error("describe vmstatus failed, describeVmRunningStatus:{} failed for listVms({}).", new Object[]{retCode, listVms});
    
                // other error is regard as create vm failed.
                int iRetCode = ErrorCodeConvert.convertIRMCode(null, retCode, 5102719);
                throw new StackException(iRetCode, new StringBuilder("describeVmStatus() failed:").append(iRetCode).toString(), e);
            }
            catch(Exception ex)
            {
                throw new StackException(5100003,
                        "describe vmstatus failed, describeVmStatus() exception", ex);
            }
                        
            // parseVmStatusResp throws on create_failed or an unknown status, so only creating,
            // create_success or running reach the check below.
            parseRsp = parseVmStatusResp(describeVmStatusResp, vmInstance);
            LOGGER.info("VmInstance is in status({}) on times({})", new Object[]{describeVmStatusResp.getStatuses().get(vmInstance), i});
            
            if(parseRsp != null && parseRsp.getIsRunning())
            {
                LOGGER.info("CreateVm success! stackID:{}, listVms:{}", new Object[]{stackID, listVms});
                // A running VM whose IP is not yet valid does not end the wait; the loop sleeps
                // and polls again.
                if(checkVMIPValid(listVms))
                {
                    return;
                }
            }
            try
            {
                Thread.sleep(20000L);
            }
            catch(InterruptedException e)
            {
                LOGGER.error("queryVmApplyStatus: sleep error.");
                Thread.currentThread().interrupt();
                break;
            }
        }
        LOGGER.error("create vm instance({}) timeout.", vmInstance);
        throw new StackException(5102719, "create vm instance timeout.");
    }
    
    /**
     * Describes the VMs in listVMs and checks, through IPCheckHelper, the first NIC IP of the
     * first returned VM. Any remote error, non-"0" code, missing data or invalid IP gives false,
     * which queryVmApplyStatus treats as "not ready yet".
     */
    private boolean checkVMIPValid(List<String> listVMs)
    {
        DescribeVmInfoRequest descReq = new DescribeVmInfoRequest();
        descReq.setVmIds(listVMs);
        
        DescribeVmInfoResponse descResp = null;

        try
        {
        	descResp = RemoteInstFactory.getVMServiceInst().describeVmInfo(descReq);
        }
        catch (ResourceOperationException e1)
        {
        	LOGGER.error("checkVMIPValid: ResourceOperationException e1",e1);
        	return false;
        }
        if(null != descResp && descResp.getErrorCode().equals("0"))
        {
            VmInfo vmDetail = null;
            String ipAddr = null;
            try
            {                        
                vmDetail = descResp.getVmInfos().values().iterator().next();
                ipAddr = vmDetail.getVmConfig().getNics().get(0).getIp();
            }
            catch(Throwable e)
            {
            	LOGGER.error("checkVMIPValid: Throwable e",e);
                return false;
            }        
            if (!IPCheckHelper.checkIpValid(ipAddr))
            {
                LOGGER.error("checkVMIPValid: ip invalid. ipAddr={}",ipAddr);
                return false;
            }
            LOGGER.info("checkVMIPValid: ip valid. ipAddr={}",ipAddr);
            return true;
        }
        LOGGER.error("checkVMIPValid: descResp={}",descResp);
        return false;
    }
    
    /**
     * map irm error code to stack error code
     * 
     * @param retCode   irm error code
     * @param stackID
     * @param userID
     * @param vdcID
     * @param vmTemplateData
     * @param vmInstanceID
     * @throws StackException
     */
    private void parseTaskCode(int retCode, String stackID, String userID, String vdcID,
            VMTemplateData vmTemplateData, String vmInstanceID) throws StackException
    {
        // 1 is what waitTaskStatus returns for a timeout or an interrupted wait; both 1 and -1 are
        // reported with the VM instance id.
        if(retCode == 1 || retCode == -1)
        {
            LOGGER.error("applyVM: apply vm time out or failed, retCode:{}", retCode);
            throw new StackException(5102719, new String[]{ vmInstanceID }, "create vminstance error");
        }
        else if(retCode != 0)
        {
            LOGGER.error("applyVM: apply vm error, retCode:{}", retCode);
            // One specific converted code is replaced by another before it is thrown; every other
            // code is thrown as it is.
            if(retCode == 5740016){
            	retCode = 5102749;
            }
            // Task failures are reported with the template id taken from the template URN, not
            // with the VM id.
            throw new StackException(retCode, new String[] { getVmtIdFromUrn(vmTemplateData.getVmTemplateID()) }, "create vm failed, createVm() failed.");
        }
    }
    
    /**
     * Maps the status of the vm in the describe response to a ParseVmStatusResponse.
     * 
     * @param describeVmStatusResp
     * @param vmInstance
     * @return parsed running and create-finished flags
     * @throws StackException
     */
    private ParseVmStatusResponse parseVmStatusResp(DescribeVmStatusResponse describeVmStatusResp, String vmInstance) throws StackException
    {
    	// Maps the VM's status to the flags used by queryVmApplyStatus: running sets both flags,
    	// creating sets neither, and create_success sets only the second, which moves polling on
    	// to describeVmStatus. create_failed and any other status throw 5102719; a null response
    	// or status map throws 5100003.
    	if(null == describeVmStatusResp)
        {
            throw new StackException(5100003, "describe vmstatus failed, describeVmStatus() return null");
        }

        Map<String, VmStatus> vmStatusMap = null;
        vmStatusMap = describeVmStatusResp.getStatuses();
        if (null == vmStatusMap)
        {
            LOGGER.error("describe vmstatus failed, describeVmStatus's resp.getStatuses() is null.");
            throw new StackException(5100003, "describe vmstatus failed, describeVmStatus return resp.getStatuses() is null.");
        }
        // The status is looked up by the polled VM's id; other VMs in the map are ignored.
        VmStatus vmStatus = vmStatusMap.get(vmInstance);
        
        switch (vmStatus)
        {
        case running:
            LOGGER.info("create vm instance({}) in status({}).", new Object[]{vmInstance, vmStatus});
            return new ParseVmStatusResponse(true, true);
        case creating:
            LOGGER.info("create vm instance({}) in status({}).", new Object[]{vmInstance, vmStatus});
            return new ParseVmStatusResponse(false, false);
        case create_failed:
            LOGGER.error("create vm instance({}) failed({}).", new Object[]{vmInstance, vmStatus});
            throw new StackException(5102719, "create vm instance failed.");
        case create_success:
            LOGGER.info("create vm instance({}) in status({}).", new Object[]{vmInstance, vmStatus});
            return new ParseVmStatusResponse(false, true);
        default:
            LOGGER.error("create vm({}) failed by unknown status({}).", new Object[]{vmInstance, vmStatus});
            throw new StackException(5102719, "create vm instance failed by unknown status.");
        }
    }
    
    /**
     * get vmtID from vmtUrn
     * 
     * @param urn
     * @return
     */
    private String getVmtIdFromUrn(String urn)
    {
        // Takes the resource id from an IRM URN and returns the part before the first ";"; for
        // example, a rid of "abc;def" gives "abc". An empty rid gives null.
        String id = StringHelper.getRidFromIrmUrn(urn);
        if (StringUtils.isEmpty(id))
        {
            return  null;
        }
        // split on a non-empty string always returns at least one element, so args[0] is what gets
        // returned here.
        String[] args = id.split(";");
        if (null != args && args.length > 0)
        {
            return args[0];
        }
        return id;
    }
}
