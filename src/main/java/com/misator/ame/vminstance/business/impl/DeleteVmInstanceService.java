/*
 * Deletes one VM instance of a stack and waits until the VM adapter no longer reports it. The
 * instance's attributes are first read through DescribeVmInstanceService; without a VmInstanceID
 * nothing is deleted. Otherwise a DeleteVmRequest is sent, carrying the safe-mode,
 * related-resource and customer-stack settings. isVMInstanceDeleted then polls every 10 seconds
 * until the VM list is empty, a VM reports DELETE_FAILED, or the attempts run out. Only after a
 * confirmed deletion is the stack-to-instance relation row removed.
 */
package com.misator.ame.vminstance.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.repository.StackResourceRelationDaoImpl;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.AppPropertyHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.deployment.itfc.stack.model.types.StackType;
import com.misator.ame.vmadapter.itfc.IVmAdapterInnerService;
import com.misator.ame.vmadapter.itfc.model.VmInstanceInfo;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;
import com.misator.ame.vmadapter.itfc.request.DeleteVmRequest;
import com.misator.ame.vmadapter.itfc.response.DeleteVmResponse;
import com.misator.ame.vminstance.business.model.IsVmDeletedResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

public class DeleteVmInstanceService extends VmInstanceCommonService
{
    /**
     * 日志对象
     */
    private final AppLogger LOGGER = AppLogger.getInstance(DeleteVmInstanceService.class);
    
    /**
     * stack关联关系DAO实现类
     */
    private final StackResourceRelationDaoImpl STACK_RELATION_DAO = (StackResourceRelationDaoImpl)DaoFactory.getDaoObject(StackResourceRelationDaoImpl.class);
    
    /**
     * Read per instance at construction; the default of 1800000 ms gives 181 polling attempts in
     * isVMInstanceDeleted.
     */
    private int maxQueryDeleteVmTimeout = AppPropertyHelper.getAppIntProperties("max_query_deletvm_timeout", 1800000);

    /**
     * forceDelete is only logged here. removeRelatedRes is passed to the adapter as the flag for
     * removing the related template resource.
     */
    public void delete(String resourcePhyID, StackEnvironment stackEnv, boolean forceDelete, boolean removeRelatedRes)
            throws StackException
    {
    	
        LOGGER.debug("enter delete vm, resourcePhyID({}), forceDelete({})", resourcePhyID, forceDelete);
        
        // The inherited environment check runs before resourcePhyID is validated, so a bad
        // environment is reported first.
        checkStackEnv(stackEnv);
        
        if (StringHelper.isNullOrEmpty(resourcePhyID))
        {
            LOGGER.error("input parameter resourcePhyID is null or empty.");
            throw new StackException(5100003, "resourcePhyID is null or empty.");
        }
        
        String stackID = stackEnv.getStackId();
        String vmInstanceID = null;
        
        // 2. Get Vm Attribute with Vm PhyID
        Map<String, VmResourceBean> mapRes = new DescribeVmInstanceService().getResourceAttrByPhyIdStackId(resourcePhyID, stackID);

        if(mapRes == null)
        {
        	LOGGER.error("delete vminstance error, vmInstance attribute is null");
        	throw new StackException(5100003, "vmInstance attribute is null.");
        }
        
        // 3. get vm InstanceID from Vm Attribute
        try
        {
            // A StackException here is taken to mean there is nothing to delete. The method
            // returns without calling the adapter or touching the relation row.
            vmInstanceID = getVmResourceValue(mapRes, "VmInstanceID");
        }
        catch (StackException e)
        {
            LOGGER.warn("cann't get vmInstanceID by phyID({}), so no need to delete.", resourcePhyID);
            return;
        }
        
        // VmID may be absent; it is used only in log messages and as the parameter of the
        // exceptions below.
        String vmID = getVmResourceValueWithoutException(mapRes, "VmID");
        
        LOGGER.debug("begin delete vm, resourcePhyID({}), vmInstanceID({}), vmID({})", resourcePhyID, vmInstanceID, vmID);
        

        List<String> list = new ArrayList<String>(1);
        list.add(resourcePhyID);
        // The request addresses the VM by its resource phy ID, and carries the stack and the
        // caller's user ID and role.
        DeleteVmRequest deleteRequest = new DeleteVmRequest(stackID,stackEnv.getUserInfo().getUserID(),stackEnv.getUserInfo().getUserRole());
        DeleteVmResponse deleteResponse = null;
        deleteRequest.setVmList(list);
        deleteRequest.setSafeMode(stackEnv.getSafeMode());
        deleteRequest.setNeedRemoveVmt(removeRelatedRes);
        //判断是删除vm，还是删除remote stack
        StackType stackType = stackEnv.getStackType();
        // For customer-type stacks the adapter is told not to remove the VM itself. Other stack
        // types keep the request's own default.
        if(stackType != null && StackType.CUSTOMER.equals(stackType))
        {
            deleteRequest.setNeedRemoveVm(false);
        }
        
        try
        {
            // Any exception from the service lookup or the call is wrapped as 5100003 with the
            // cause kept.
            deleteResponse = InternalServiceFactory.newService(IVmAdapterInnerService.class).deleteVm(deleteRequest);
        }
        catch (Exception e)
        {
            LOGGER.error("call IVmAdapter.deleteVm error");
            throw new StackException(5100003, "delete vm failed, deleteVm(DeleteVMRequest) exception", e);
        }
        
        if(deleteResponse == null)
        {
        	LOGGER.error("delete vm failed, deleteVm({}) return null.", list);
        	throw new StackException(5100003, "delete vm failed, deleteVm return null.");
        }
        
        // The adapter's own error code becomes the exception code, with vmID as its parameter.
        if (deleteResponse.getErrorCode() != 0)
        {
            LOGGER.error("stop vm failed, stopVm:{} for vmInstanceID({}).", deleteResponse.getErrorCode(), vmInstanceID);
            throw new StackException(deleteResponse.getErrorCode(), new String[]{vmID}, "stop vm failed, stopVm() failed.");
        }
        
        IsVmDeletedResponse result = isVMInstanceDeleted(list, stackEnv);
        // Result -1 (the query returned null) and 1 (ran out of attempts or was interrupted) both
        // map to 5102724. A DELETE_FAILED code from the adapter is passed through as the exception
        // code.
        if(result == null || result.getResult() == -1 || result.getResult() == 1)
        {
            LOGGER.error("delete vm over max time ({}) or fialed ({}), vmId:{}", maxQueryDeleteVmTimeout, result, vmID);
            throw new StackException(5102724, new String[]{vmID}, "delete vm failed");
        }
        else if (result.getResult() != 0)
        {
            LOGGER.error("delete vm over max time ({}), vmId:{}", maxQueryDeleteVmTimeout, vmID);
            throw new StackException(result.getResult(), new String[]{vmID}, "remove vm failed");
        }
        
        LOGGER.debug("delete vm success, vmId:{}", vmID);
        //删除stack资源关联关系(Stack-虚拟机)
        deleteStackRelation(stackID, resourcePhyID, "GM::Instance");
        
        LOGGER.debug("end delete vm, resourcePhyID({}), vmInstanceID({})", resourcePhyID, vmInstanceID);
    }

    /**
     * Returns 0 when the queried list comes back empty, and -1 when the query returns null. For
     * the first entry in DELETE_FAILED it returns that entry's parsed error code, or -1 if the
     * code cannot be parsed, with its VM ID. Otherwise it returns 1.
     */
    private IsVmDeletedResponse isVMInstanceDeleted(List<String> vmList, StackEnvironment stackEnv)
    {
        List<VmInstanceInfo> instanceList = null;
        Iterator<VmInstanceInfo> itr = null;
        VmInstanceInfo info = null;
        IsVmDeletedResponse response = new IsVmDeletedResponse();
        int maxTimes = 0;
        try
        {
            // With the default 1800000 ms this gives 1800000 / 10000 + 1 = 181 attempts, about 30
            // minutes of waiting at most.
            maxTimes = maxQueryDeleteVmTimeout / 10000 + 1;
        }
        catch(ArithmeticException e)
        {
            LOGGER.error("Const.QUERY_VMSTATUS_INTERVAL_MSEC is {}", 10000);
            maxTimes = 0;
        }
        
        for(int i = 0; i < maxTimes; ++i)
        {
            // Each attempt queries again. A VM that is still listed but not DELETE_FAILED is
            // treated as still being deleted.
            instanceList = getVmInstanceInfo(vmList, stackEnv.getStackId(), stackEnv.getUserInfo().getUserID(), stackEnv.getUserInfo().getUserRole());
            if(instanceList == null)
            {
                LOGGER.error("describe vm status error, return list is null");
                response.setResult(-1);
                return response;
            }
            // An empty list means the adapter no longer knows any of the requested VMs, which
            // counts as deleted.
            if(instanceList.isEmpty())
            {
                LOGGER.debug("Delete VMs success!");
                response.setResult(0);
                return response;
            }
            itr = instanceList.iterator();
            while(itr.hasNext())
            {
                info = itr.next();
                if(StackResourceStatus.DELETE_FAILED.getValue().equals(info.getVmStatus()))
                {
                    LOGGER.error("VM delete failed, vmInfo : {}", info);
                    response.setResult(StringHelper.parseIntFromString(info.getErrorCode(), -1));
                    response.setParams(new String[]{info.getVmID()});
                    return response;
                }
            }
            // An interrupt is logged, the interrupt status is restored and polling stops, so the
            // result is the same as when all polls are used up.
            try
            {
                // 线程休眠10秒
                Thread.sleep(10000L);
            }
            catch (InterruptedException e)
            {
                LOGGER.error("Thread sleep error", e);
                Thread.currentThread().interrupt();
                break;
            }
        }
        
        // The loop ended without a decisive status, either because the attempts were used up or
        // because the thread was interrupted.
        response.setResult(1);
        return response;
    }
    
    /**功能描述: 删除stack资源关联关系
     * @param stackId
     * @param resourceId
     * @param resourceType
     * @throws StackException
     */
    private void deleteStackRelation(String stackId, String resourceId, String resourceType) throws StackException
    {
        LOGGER.info("Delete Stack-VmInstance Relation: stackId={}, resourceId={}, resourceType={}", stackId, resourceId, resourceType);
        try
        {
            STACK_RELATION_DAO.delete(stackId, resourceId, resourceType);
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("Delete Stack Relation failed.", e);
            throw new StackException(5100003, "Delete Stack Relation failed", e);
        }
    }
}
