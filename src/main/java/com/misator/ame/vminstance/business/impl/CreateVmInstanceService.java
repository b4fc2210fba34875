/*
 * Creates one VM instance by asking the VM adapter service to build it and then waiting for it to
 * reach the running state. The Properties block supplies the template ID. The template body is
 * loaded from the database, and the main NIC is chosen from the stack environment. These values go
 * into a single-entry CreateVmRequest. After the adapter accepts the request, the inherited
 * queryVmRunningStatus is polled. Its result code is turned into success or a StackException, so
 * callers learn of failure only through exceptions.
 */
package com.misator.ame.vminstance.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.business.model.ResourceCreateInfo;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.AppPropertyHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.vmadapter.itfc.IVmAdapterInnerService;
import com.misator.ame.vmadapter.itfc.model.CreateVmInfo;
import com.misator.ame.vmadapter.itfc.request.CreateVmRequest;
import com.misator.ame.vmadapter.itfc.response.CreateVmResponse;
import com.misator.ame.vminstance.business.constants.VMInstanceData;
import com.misator.ame.vminstance.business.model.QueryVmRuningStatusResponse;
import com.misator.ame.vmtemplate.business.constants.VMTemplateData;
import com.misator.ame.vmtemplate.repository.VmTemplateDBAccessor;
import com.misator.ame.vmtemplate.repository.db.model.VMTemplateBean;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

public class CreateVmInstanceService extends VmInstanceCommonService
{
    private static final AppLogger LOGGER = AppLogger.getInstance(CreateVmInstanceService.class);
    /**
     * Static, so it is read once when the class loads; the default of 10800000 ms is three hours.
     */
    private static int maxQueryApplyVmTimeout = AppPropertyHelper.getAppIntProperties("max_query_applyvm_timeout", 10800000);
    /**
     * create vm through the vm adapter and wait until it is running
     * 
     * @param createInfo
     * @throws StackException
     */
    public void create(ResourceCreateInfo createInfo) throws StackException
    {
        LOGGER.debug("enter create, createInfo:{}", createInfo);
        // Null or failing input is rejected with 5100003 before any field of createInfo is read.
        if (createInfo == null || !createInfo.check())
        {
            LOGGER.error("input parameter createInfo is invalid.");
            throw new StackException(
                5100003,
                "input parameter createInfo is invalid");
        }

        StackEnvironment stackEnv = createInfo.getStackEnv();
        String stackID = stackEnv.getStackId();
        JSONObject properties = createInfo.getProperties();
        String phyID = createInfo.getPhyID();
        boolean vmCreating = createInfo.isVmCreating();
        String resourceKey = createInfo.getResourceKey();

        JSONObject propertiesValue = null;

        try
        {
            // getJSONObject throws JSONException when Properties is missing or is not an object;
            // this becomes 5100002.
            propertiesValue = properties.getJSONObject("Properties");
        }
        catch (JSONException e)
        {
            LOGGER.error("properties({}) doesn't contains Properties, phyID({}).", properties, phyID);
            throw new StackException(
                5100002,
                "properties doesn't contains Properties.",
                e);
        }

        String vmTemplatePhyID = VMTemplateData.getStringFromJson(propertiesValue, "VmTemplateID");
        // The body is null when no template row exists, and a null body is passed on into
        // CreateVmInfo unchanged.
        String vmTemplateJson = getVmTemplateJsonObject(vmTemplatePhyID);
        // The same VmTemplateID value serves both as the database lookup key above and as the ID
        // sent to the adapter.
        String vmTemplateID = VMTemplateData.getStringFromJson(propertiesValue, "VmTemplateID");
        String mainNic = VMInstanceData.DEFAULT_NIC_NAME;
        // Name is read from the outer properties, not the Properties block, and is used only as
        // the key into the main NIC map.
        String vmTemplateName = VMTemplateData.getStringFromJson(properties, "Name"); 
        // The main NIC stays DEFAULT_NIC_NAME unless the map exists and gives a non-empty value
        // for this name. For example, a map without the name returns null from get, so the default
        // is restored.
        if (stackEnv.getMainNics() != null)
        {
            mainNic = stackEnv.getMainNics().get(vmTemplateName);
            if (StringHelper.isNullOrEmpty(mainNic))
            {
                mainNic = VMInstanceData.DEFAULT_NIC_NAME;
            }
        }
        
        CreateVmInfo createVmInfo = new CreateVmInfo(vmTemplateID, phyID, vmTemplateJson, mainNic, vmCreating, resourceKey);

        createVmInfo.setVdcID(stackEnv.getVdcID());
        createVmInfo.setVlbListenerInfos(stackEnv.getVlbListeners());
        createVmInfo.setAppName(stackEnv.getStackName());

        // The adapter takes a list, but this service always sends exactly one VM.
        List<CreateVmInfo> vmList = new ArrayList<CreateVmInfo>();
        vmList.add(createVmInfo);
        CreateVmRequest request = new CreateVmRequest(stackID,
        							  stackEnv.getUserInfo().getUserID(),
        							  stackEnv.getUserInfo().getUserRole(),  
                                      vmList);
        
        CreateVmResponse response = null;
        
        try
        {
            // Any exception from looking up the service or from the call becomes 5100003. The
            // original exception is only logged, not attached.
            response = InternalServiceFactory.newService(IVmAdapterInnerService.class).createVm(request);
        }
        catch (Exception e)
        {
            LOGGER.error("call IVmAdapter.createVm error", e);
            throw new StackException(5100003, "create vm instance failed.");
        }

        // A non-zero adapter error code means the request was refused; no status polling happens
        // then.
        if (response.getErrorCode() != 0)
        {
            LOGGER.error("createVm failed, response : {}", response);
            throw new StackException(5102719, "create vm instance failed.");
        }

        // Status is polled for this phyID only. The attempt count is timeout / 10000 + 1, so the
        // default 10800000 gives 1081 attempts.
        List<String> list = new ArrayList<String>();
        list.add(phyID);
        
        // poll every 10 seconds until running, failed or timed out
        QueryVmRuningStatusResponse result = queryVmRunningStatus(list,
                stackEnv,
                StackResourceStatus.STATUS_RUNNING.getValue(),
                StackResourceStatus.CREATE_FAILED.getValue(),
                maxQueryApplyVmTimeout / 10000 + 1,
                5102719);
        
        // Result -1 means the VM reached CREATE_FAILED and 1 means polling ran out; both map to
        // 5102719 with phyID as the parameter. Any other non-zero code is passed through with its
        // own params, and 0 falls through to success.
        if(result.getResult() == -1)
        {
            LOGGER.error("Create vm failed ({}), vmId:{}", maxQueryApplyVmTimeout, phyID);
            throw new StackException(5102719, new String[]{phyID}, "create vm failed");
        }
        else if( result.getResult() == 1)
        {
            LOGGER.error("Create vm over max time ({}), vmId:{}", maxQueryApplyVmTimeout, phyID);
            throw new StackException(5102719, new String[]{phyID}, "create vm timeout");
        }
        else if (result.getResult() != 0)
        {
            LOGGER.error("Create vm error, vmId:{}", phyID);
            throw new StackException(result.getResult(), result.getParams(), "create vm error");
        }

        LOGGER.debug("Leave create vmInstance, create success, response : {}", response);
    }

    /**
     * Looks up the template row by its phy ID through a DAO from DaoFactory. It returns the stored
     * body, or null when no row matches. Database errors become 5100003 with the cause kept.
     */
    private String getVmTemplateJsonObject(String vmTemplatePhyID) throws StackException
    {
        VMTemplateBean vmTemplate = null;
        
        // select vmTemplate
        VmTemplateDBAccessor vmTemplateDbAccess = (VmTemplateDBAccessor) DaoFactory.getDaoObject(VmTemplateDBAccessor.class);
        try
        {
            vmTemplate = vmTemplateDbAccess.select(vmTemplatePhyID);
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("[AME]getVmTemplateJsonObject: vmTemplatePhyID="
                    + vmTemplatePhyID, e);
            throw new StackException(
                    5100003,
                    "resouceBodyDao.select DBOperatorException.", e);
        }

        if (vmTemplate != null)
        {
            return vmTemplate.getVmTemplateBody();
        }
        
        return null;
    }

}
