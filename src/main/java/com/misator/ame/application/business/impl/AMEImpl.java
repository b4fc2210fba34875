/*
 * Bridges service-instance requests to the stack operations of ApplicationServiceCore. Each
 * request is turned into a stack request, and each stack response is turned back into a result
 * code, a map or an instance record. Creation first reads the stored stack record to take its VDC
 * and org IDs, and may compress the template body before sending it. Description fetches the
 * matching stacks in one page and keys the converted InstanceInfo objects by instance ID. When
 * asked, it passes the running or stopped ones to queryStackHealthStatus, which writes health
 * fields into those same map entries. Deletion looks up the stack's creation type in the
 * stack-customer table before calling the delete operation.
 */
package com.misator.ame.application.business.impl;

import com.misator.ame.application.business.impl.app.ApplicationServiceCore;
import com.misator.ame.application.business.itfc.AME;
import com.misator.ame.application.business.model.CreateServiceInstanceRequest;
import com.misator.ame.application.business.model.CreateServiceInstanceResponse;
import com.misator.ame.application.business.model.DeleteServiceInstanceRequestAdapter;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.application.repository.db.StackCustomerDaoImpl;
import com.misator.ame.application.repository.db.model.StackCustomerBean;
import com.misator.ame.common.business.impl.SSPResponseMsgFactoryImpl;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.common.util.CompressHelp;
import com.misator.ame.deployment.itfc.common.PageRequestInfo;
import com.misator.ame.deployment.itfc.stack.model.data.InstanceInfo;
import com.misator.ame.deployment.itfc.stack.model.data.StackHealthInfo;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.request.CreateStackRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DeleteStackRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeStacksHealthStatusRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeStacksRequest;
import com.misator.ame.deployment.itfc.stack.model.response.CreateStackResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DeleteStackResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeStacksHealthStatusResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeStacksResponse;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.deployment.itfc.stack.model.types.StackType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * Keeps no per-call state: the DAOs and the processor are created once per object and shared by
 * every call on it.
 */
public class AMEImpl implements AME
{

    private final AppLogger LOGGER = AppLogger.getInstance(AMEImpl.class);

    /**
     * Reads the stored stack record that supplies the VDC and org IDs for creation.
     */
    StackDaoImpl instanceDao = new StackDaoImpl();

    /**
     * stackCustomerDao
     */
    private final StackCustomerDaoImpl STACK_CUSTOMER_DAO = (StackCustomerDaoImpl) DaoFactory
            .getDaoObject(StackCustomerDaoImpl.class);

    // AME's application service
    private final ApplicationServiceCore processor = new ApplicationServiceCore();

    
    @Override
    public CreateServiceInstanceResponse createServiceInstance(
            CreateServiceInstanceRequest request)
    {
        // 1. check parameters
        if (request == null)
        {
            LOGGER.error("AMEImpl.createServiceInstance(): request parameter is null.");
            // A null request is rejected by exception, while a null template body further down
            // returns an error response instead, so callers must handle both forms.
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4800001"));
        }

        // 2. query instance/service
        StackInfo serviceInstance = null;
        try
        {
            // The request's instance ID is used as the stack ID. Any lookup failure is wrapped in
            // an AMEException, and the cause is kept only in the log.
            serviceInstance = instanceDao.selectByStackID(request.getInstanceID());
        }
        catch (Exception e)
        {
            LOGGER.error(
                    "AMEImpl.createServiceInstance(): instanceDao.getById Exception. ", e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4840002",
                    "instanceDao.getById failed."));
        }

        // An unknown instance ID stops creation, since the VDC and org IDs set below come only
        // from this stored record.
        if (serviceInstance == null)
        {
            LOGGER.error("AMEImpl.createServiceInstance(): instanceDao.getById return null. ");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4800000",
                    "instanceDao.getById return null."));
        }

        LOGGER.debug(
                "AMEImpl.createServiceInstance(): instanceDao.getById get instance={}, VDCId = {}. ",
                new Object[] { serviceInstance.getStackID(), serviceInstance.getVdcID() });

        // 3. try compress the service template string
        String templateBody = request.getTemplateBody();
        // A null template body is answered with code 4840006 in the response rather than an
        // exception, after the stored record has already been read.
        if (null == templateBody)
        {
            LOGGER.error("TemplateBody is null. request={}", request);
            return new CreateServiceInstanceResponse(null, "4840006", null);
        }
        boolean compress = false;
        // Compression is optional. The flag passed on with the body tells the stack request
        // whether templateBody now holds the compressed form, so the two must be kept in step.
        if (CompressHelp.isNeedCompress(templateBody))
        {
            compress = true;
            templateBody = CompressHelp.compressString(templateBody);
        }

        // transform and complete parameters
        CreateStackRequest createStackRequest = request.transToCreateStackRequest(templateBody,
                compress);
        // The VDC and org IDs are set after the transform, from the stored stack record, not from
        // the caller's request.
        createStackRequest.setVdcID(serviceInstance.getVdcID());

        createStackRequest.setOrgID(serviceInstance.getOrgID());
        LOGGER.info("AMEImpl.createServiceInstance: {}", createStackRequest);

        // invoke AME
        CreateStackResponse createStackResponse = null;
        try
        {
            // Any exception from the processor becomes an error response with code 4820005 rather
            // than being thrown.
            createStackResponse = processor.createStack(createStackRequest);
        }
        catch (Exception e)
        {
            LOGGER.error("AMEImpl.createServiceInstance: invoke AME failed.",e);
            return new CreateServiceInstanceResponse(null, "4820005", null);
        }

        if (createStackResponse != null)
        {
            // Result 0 means success: the new stack ID is returned with code "0" and no message.
            // For example, result 0 with stack ID s1 gives (s1, "0", null).
            if (createStackResponse.getResult() == 0)
            {
                return new CreateServiceInstanceResponse(createStackResponse.getStackID(),
                        String.valueOf(0), null);
            }
            else
            {
                LOGGER.error("AMEImpl.createServiceInstance: AME return errorCode="
                        + createStackResponse.getResult());
                // Any other result is passed through as its decimal string, together with the
                // processor's error message and no stack ID.
                return new CreateServiceInstanceResponse(null, String.valueOf(createStackResponse.getResult()), createStackResponse.getErrMsg());
            }
        }
        else
        {
            LOGGER.error("AMEImpl.createServiceInstance: AME no response.");
            // A null response gets the same code as an exception from the processor.
            return new CreateServiceInstanceResponse(null, "4820005", null);
        }
    }  
    
    /**
     * Returns a map from instance ID to InstanceInfo for the requested stack IDs. It throws
     * AMEException when the request is null, the processor throws, no response arrives or the
     * result is non-zero. Any other outcome returns a map, which is empty when no stacks match.
     */
    public Map<String, Object> describeServiceInstance(
            DescribeServiceInstanceRequest instanceRequest)
    {
        // 1. check request
        if (instanceRequest == null)
        {
            LOGGER.info("AMEImpl.describeServiceInstance: instanceRequest is null.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820003", "instanceRequest is null"));
        }

        LOGGER.info("AMEImpl.describeServiceInstance: " + instanceRequest.toString());

        InstanceInfo instanceInfo = null;
        Map<String, Object> instanceInfoMap = null;

        // 2. transform
        DescribeStacksRequest describeStacksRequest = new DescribeStacksRequest(
                instanceRequest.getUserID(), instanceRequest.getUserType());

        // The caller's instance numbers are used as the stack ID filter.
        describeStacksRequest.setStackIDList(instanceRequest.getInstanceNumList());

        // query all.
        PageRequestInfo pageRequestInfo = new PageRequestInfo();
        // Only page 0 is requested, so its size bounds the result. A page size of 20 returns at
        // most 20 stacks, while 0 or any negative size switches to Integer.MAX_VALUE so that every
        // match fits in that one page.
        pageRequestInfo.setPageNum(0);
        if (instanceRequest.getPageSize() > 0)
        {
            pageRequestInfo.setPageRecordsNum(instanceRequest.getPageSize());
        }
        else
        {
            pageRequestInfo.setPageRecordsNum(Integer.MAX_VALUE);
        }

        describeStacksRequest.setPageInfo(pageRequestInfo);

        LOGGER.debug("AMEImpl.describeServiceInstance: AME's DescribeStacksRequest:{}",
                describeStacksRequest);

        DescribeStacksResponse describeStacksResponse = null;

        // 3. invoke AME
        try
        {
            describeStacksResponse = processor.describeStacks(describeStacksRequest);
        }
        catch (Exception e)
        {
            LOGGER.error("AMEImpl.describeServiceInstance: exception occurs when invoking AME.",e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820005", "exception occurs when invoking AME"));
        }
        LOGGER.info("AMEImpl.describeServiceInstance: describeStacksResponse:{} ",
                describeStacksResponse);

        // 4. check response
        if (describeStacksResponse == null)
        {
            LOGGER.error("AMEImpl.describeServiceInstance: AME no response.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820005", "AME no response."));
        }

        // A non-zero result is reported with the same code as a missing response; the result value
        // itself appears only in the log.
        if (describeStacksResponse.getResult() != 0)
        {
            LOGGER.error("AMEImpl.describeServiceInstance: AME return result：{}",
                    describeStacksResponse.getResult());
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820005", "Error in AME."));
        }
        instanceInfoMap = new HashMap<String, Object>();

        // 5. unpack response and transfrom
        List<StackInfo> stactInfoList = describeStacksResponse.getStacks();
        if (stactInfoList != null && !stactInfoList.isEmpty())
        {
            List<String> stackIdList = new ArrayList<String>();
            for (StackInfo stackInfo : stactInfoList)
            { // transform
                // Every stack is converted and stored whatever its status, keyed by the converted
                // instance ID. A later stack with the same instance ID replaces the earlier entry.
                instanceInfo = stackInfo.toInstanceInfo(null, null);
                LOGGER.info("describeServiceInstance.stackInfo.getStackID()={}",
                        stackInfo.getStackID());
                // Only running or stopped stacks are candidates for the health query. Stacks in
                // other states stay in the map without health fields set by this method.
                if (StackStatus.RUNNING == stackInfo.getStackStatus()
                        || StackStatus.STOPED == stackInfo.getStackStatus())
                {
                    LOGGER.info("describeServiceInstance.stackInfo.getStackStatus()={}",
                            stackInfo.getStackStatus().name());
                    stackIdList.add(stackInfo.getStackID());
                }
                instanceInfoMap.put(instanceInfo.getInstanceID(), instanceInfo);
            }

            LOGGER.info("describeServiceInstance.stackIdList={}", stackIdList);
            if (!stackIdList.isEmpty())
            {
                // Health is queried only when the caller asks for it and at least one candidate
                // exists, so an empty list never reaches the processor.
                if (instanceRequest.isIfQueyAppHealthy())
                {
                    // Changes the InstanceInfo objects already in the map in place, and removes
                    // entries from stackIdList, which is local to this method.
                    queryStackHealthStatus(instanceInfoMap, stackIdList);
                }
            }
            else
            {
                LOGGER.error("AMEImpl.describeServiceInstance: queryStackHealthStatus request stackIdList is null");
            }
        }
        else if (stactInfoList != null)
        {
            LOGGER.info("AMEImpl.describeServiceInstance: stactInfoList.size() = "
                    + stactInfoList.size());
        }

        if (instanceInfoMap != null)
        {
            LOGGER.debug("AMEImpl.describeServiceInstance: instanceInfoMap.size() = "
                    + instanceInfoMap.size());
        }

        return instanceInfoMap;
    }

    /**
     * Fills the health fields of the map's InstanceInfo entries for the given stack IDs and
     * consumes the list. Each stack reported by the processor is removed from it, and whatever
     * remains afterwards is treated as missing. A thrown exception becomes AMEException, while a
     * null or non-zero response marks each listed instance "unknown".
     */
    private void queryStackHealthStatus(Map<String, Object> instanceInfoMap,
            List<String> stackIdList)
    {
        DescribeStacksHealthStatusRequest stackHealthStatusReq = new DescribeStacksHealthStatusRequest(
                stackIdList);
        DescribeStacksHealthStatusResponse stackHealthStatusRes = null;
        try
        {
            LOGGER.info(
                    "AMEImpl.describeStacksHealthStatus: start.stackIdList={}",
                    stackIdList);
            stackHealthStatusRes = processor
                    .describeStacksHealthStatus(stackHealthStatusReq);
        }
        catch (Exception e)
        {
            LOGGER.error(
                    "AMEImpl.describeStacksHealthStatus: exception occurs when invoking AME.",
                    e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4820005", "exception occurs when invoking AME"));
        }

        if (stackHealthStatusRes != null && stackHealthStatusRes.getResult() == 0)
        {
            List<StackHealthInfo> healthInfos = stackHealthStatusRes
                    .getStacksHealthInfoLst();
            if (healthInfos != null)
            {
                InstanceInfo instInfo = null;
                for (StackHealthInfo health : healthInfos)
                {
                    // if stack healthstatus query is success, it just remove the
                    // stackId from stackIdList.
                    stackIdList.remove(health.getStackId());
                    // A health entry whose stack ID is not a key in the map has already been
                    // removed from the list, so it counts neither as found nor as missing.
                    if (instanceInfoMap.containsKey(health.getStackId()))
                    {
                        instInfo = (InstanceInfo) instanceInfoMap.get(health
                                .getStackId());

                        /*
                         * important：
                         * 1.当有VM超出数量，返回alarm；
                         * 否则
                         * 2.当实例状态为stop的时候，不返回healthStatus,返回实例状态为STOPPED
                         * 否则
                         * 3.当有Stoped VM或Resuming VM返回alarm,
                         * 否则
                         * 4.返回normal
                         */
                        List<String> vmIdBeyondSG = processor.getVMIdBeyondSG(instInfo.getInstanceID());
                        // More listed IDs than the record's AllVmsBeyondSG count gives alarm and
                        // skips every later check, the stopped-instance case included. For
                        // example, 3 listed IDs against a count of 2 gives alarm, while 2 against
                        // 2 falls through.
                        if (health.getAllVmsBeyondSG() < vmIdBeyondSG.size())
                        {
                            instInfo.setHealthStatus("alarm");
                            continue;
                        }

                        // A stopped instance keeps its existing health status, and its VM counts
                        // are not written.
                        if (StackStatus.STOPED == instInfo.getInstanceStatus())
                        {
                            continue;
                        }

                        int stoppedVms = health.getStoppedVms();
                        int resumingVms = health.getResumingVms();
                        instInfo.setStoppedVmNum(stoppedVms);
                        // Resuming VMs are stored as the fault count.
                        instInfo.setFaultVmNum(resumingVms);
                        // Either count above zero gives alarm. For example, 0 stopped and 1
                        // resuming gives alarm, while 0 and 0 gives normal.
                        if (stoppedVms > 0 || resumingVms > 0)
                        {
                            instInfo.setHealthStatus("alarm");
                        }
                        else
                        {
                            instInfo.setHealthStatus("normal");
                        }
                    }
                }
                // not found the stackId in AME side.
                if (!stackIdList.isEmpty())
                {
                    LOGGER.info(
                            "AMEImpl.queryStackHealthStatus some stackId failed to get heathStatus from ame,stackIdList ={}",
                            stackIdList);
                    // IDs still in the list had no entry in the health response, and are marked
                    // alarm rather than unknown.
                    for (String stackId : stackIdList)
                    {
                        if (instanceInfoMap.containsKey(stackId))
                        {
                            instInfo = (InstanceInfo) instanceInfoMap.get(stackId);
                            instInfo.setHealthStatus("alarm");
                        }
                    }
                }
            }
            /*
             * 返回给业务层的InstanceInfo有3个字段和健康状态有关，分别如下：
             * healthStatus是总的健康状态，取值有normal/alarm/unknown；
             * faultVMNum是故障VM的数量；
             * stoppedVMNum是停止状态的VM的数量。
             */
        }
        else
        {
            //  AME call failed.
            for (String stackId : stackIdList)
            {
                // A null response or a non-zero result marks each requested instance unknown and
                // leaves its VM counts untouched.
                InstanceInfo instInfo = null;
                if (instanceInfoMap.containsKey(stackId))
                {
                    instInfo = (InstanceInfo) instanceInfoMap.get(stackId);
                    instInfo.setHealthStatus("unknown");
                }
            }
        }
        LOGGER.info("AMEImpl.queryStackHealthStatus out:instanceInfoMap={}",
                instanceInfoMap);
    }

    /**
     * Returns a map with resultCode and, when the processor answered, errorMessage. Exceptions
     * from the processor become a resultCode entry instead of being thrown.
     */
    public Map<String, Object> deleteServiceInstance(
            DeleteServiceInstanceRequestAdapter instanceRequest)
    {
        // 1. check parameters
        if (instanceRequest == null)
        {
            LOGGER.info("AMEImpl.deleteServiceInstance: instanceRequest is null.");
            // A null request yields null here instead of an exception or a map.
            return null;
        }

        LOGGER.info("AMEImpl.deleteServiceInstance: " + instanceRequest.toString());

        // 2. construct AME's deleteStackRequest and invoke ame
        DeleteStackRequest deleteStackRequest = new DeleteStackRequest(
                instanceRequest.getUserID(), instanceRequest.getUserType(),
                instanceRequest.getInstanceNum());
        deleteStackRequest.setForceDelete(instanceRequest.isForceDelete());
        deleteStackRequest.setSafeMode(instanceRequest.isSafeMode());

        // query creating type by instanceId
        StackCustomerBean stackCustomer = STACK_CUSTOMER_DAO.select(instanceRequest.getInstanceNum());
        // When no customer record exists for the stack, no app type is set on the delete request.
        if (stackCustomer != null)
        {
            deleteStackRequest.setAppType(StackType.getStackType(stackCustomer.getCreatetype()));
        }
        
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("AMEImpl.deleteServiceInstance: AME's deleteStackRequest, userID = ")
                .append(deleteStackRequest.getUserID()).append(", userType = ")
                .append(deleteStackRequest.getUserRole()).append(", stackID = ")
                .append(deleteStackRequest.getStackID()).append(", forceDelete = ")
                .append(deleteStackRequest.isForceDelete());
        LOGGER.debug(strBuff.toString());

        DeleteStackResponse deleteStackResponse = null;
        Map<String, Object> reasonMap = new HashMap<String, Object>();
        try
        {
            deleteStackResponse = processor.deleteStack(deleteStackRequest);
        }
        catch (Exception e)
        {
            LOGGER.error("AMEImpl.deleteServiceInstance: exception occurs when invoking AME.",e);
            // An exception leaves only resultCode in the map, with no errorMessage key.
            reasonMap.put("resultCode", "4820005");
            return reasonMap;
        }

        if (deleteStackResponse == null)
        {
            LOGGER.error("AMEImpl.deleteServiceInstance: AME no response.");
            reasonMap.put("resultCode", "4820005");
        }
        else
        {
            LOGGER.error("AMEImpl.deleteServiceInstance: AME return result = "
                    + deleteStackResponse.getResult());
            // The result is stored as a string for every response, "0" on success included.
            // errorMessage is put even when the processor's message is null.
            reasonMap.put("resultCode", String.valueOf(deleteStackResponse.getResult()));
            reasonMap.put("errorMessage", deleteStackResponse.getErrMsg());
        }
        return reasonMap;
    }

}
