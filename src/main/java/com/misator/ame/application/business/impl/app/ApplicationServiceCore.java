/*
 * Runs the entry points for stack operations: it checks each request, runs pre-checks, then hands
 * the work to per-operation implementation classes. Delete and stop first ask the remote scaling
 * service for the stack's scaling groups, then ask the inner scaling-group service whether they
 * may be deleted or stopped. A non-zero answer is returned to the caller and the operation does
 * not run. Delete is also refused when the number of stacks already in DELETE_IN_PROGRESS reaches
 * a configured limit. Describe and update calls share two implementation objects held in fields,
 * while the other operations build a fresh implementation on each call.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.request.CreateStackRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DeleteStackRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeStackResourcesRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeStacksHealthStatusRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeStacksRequest;
import com.misator.ame.deployment.itfc.stack.model.request.GetStackResourceUsageByVdcIdRequest;
import com.misator.ame.deployment.itfc.stack.model.request.GetStackTemplateBodyRequest;
import com.misator.ame.deployment.itfc.stack.model.request.StartStackRequest;
import com.misator.ame.deployment.itfc.stack.model.request.StopStackRequest;
import com.misator.ame.deployment.itfc.stack.model.request.UpdateStackRequest;
import com.misator.ame.deployment.itfc.stack.model.response.CreateStackResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DeleteStackResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeStackResourcesResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeStacksHealthStatusResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeStacksResponse;
import com.misator.ame.deployment.itfc.stack.model.response.GetStackResourceUsageByVdcIdResponse;
import com.misator.ame.deployment.itfc.stack.model.response.GetStackTemplateBodyResponse;
import com.misator.ame.deployment.itfc.stack.model.response.IsStackCanOperateResponse;
import com.misator.ame.deployment.itfc.stack.model.response.StartStackResponse;
import com.misator.ame.deployment.itfc.stack.model.response.StopStackResponse;
import com.misator.ame.deployment.itfc.stack.model.response.UpdateAppTopoResponse;
import com.misator.ame.deployment.itfc.stack.model.response.UpdateStackResponse;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.scaling.itfc.model.ScalingGroupBasicInfo;
import com.misator.ame.scaling.itfc.request.QuerySGBasicInfoRequest;
import com.misator.ame.scaling.itfc.response.QuerySGBasicInfoResponse;
import com.misator.ame.scalinggroup.itfc.IScalingGroupInnerService;
import com.misator.ame.software.business.impl.RemoteInstFactory;

import java.util.ArrayList;
import java.util.List;

import org.wcc.framework.AppProperties;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * Inherits setResponse and convertErrMsg from StackCommonOperate, which the methods here use to
 * fill error codes and messages into responses.
 */
public class ApplicationServiceCore extends StackCommonOperate
{
    /**
     * Each instance gets its own logger reference rather than a shared static one.
     */
    private AppLogger LOGGER = AppLogger.getInstance(ApplicationServiceCore.class);
    /**
     * Reused by every describe-style call on this instance, including getVMIdBeyondSG.
     */
    private DescribeStackImpl descibeAppService = new DescribeStackImpl();
    /**
     * Reused by both updateStack and updateAppTopo on this instance.
     */
    private UpdateStackImpl updateAppService = new UpdateStackImpl();
    
    /**
     * Obtained once per instance from DaoFactory; it is used both to count deleting stacks and to
     * record delete-check error codes on a stack.
     */
    private final  StackDaoImpl STACK_DAO = (StackDaoImpl)DaoFactory.getDaoObject(StackDaoImpl.class);
    
    /**
     * created stack
     * 
     * @param request
     *            API input prarms
     * @return result of create
     */
    public CreateStackResponse createStack(CreateStackRequest request)
    {
        LOGGER.info("CreateStack start, CreateStackRequest : {}",request);
        
        CreateStackResponse rsp = new CreateStackResponse();
        
        // check the api request
        int checkresult = checkCreateRequest(request);
        // A result of 0 means the request passed every check; any other value is an error code
        // copied into the response, and CreateStackImpl is never reached.
        if (0 != checkresult)
        {
            // 发生错误直接返回
            LOGGER.error("createStack with invalid request : {}", request);
            setResponse(rsp, checkresult);
            return rsp;
        }
        
        // Replaces the empty response built above with the one from the implementation, so on
        // success none of the earlier setup survives.
        rsp = new CreateStackImpl().createStackImpl(request);
        return rsp;
    }

    /**
     * describe stack information
     * 
     * @param request
     *            API input request
     * @return request result
     */
    public DescribeStacksResponse describeStacks(DescribeStacksRequest request)
    {
        LOGGER.info("Enter descibeStacks, DescribeStacksRequest={}",request);
        return descibeAppService.describeStacksImpl(request);
    }
    
    /**
     * delete stack
     * 
     * @param request
     *            API input parsm
     * @return result of the delete
     */
    public DeleteStackResponse deleteStack(DeleteStackRequest request)
    {
        
        LOGGER.info("Enter deleteStack, DeleteStackRequest:{}", request);
         
        DeleteStackResponse rsp = new DeleteStackResponse();
         
        //检查应用是否允许删除
        int errorCode = checkDelete(request);
        // checkDelete covers both request validity and the concurrent-deletion limit, so either
        // failure stops here before any scaling service is contacted.
        if(0 != errorCode)
        {
            setResponse(rsp, errorCode);
            return rsp;
        }
        
        LOGGER.info("Forced to deleteStack:{}", request.isForceDelete()); 
        String stackID = request.getStackID();
                
        IsStackCanOperateResponse checkResult = null;
        // Operation code 1 makes checkScalingAvaliable ask isScalingCanDel for the stack's scaling
        // groups.
        checkResult = checkScalingAvaliable(stackID,1);
        
        // A null result, which only comes from an unknown operation code, is treated the same as 0
        // and lets the deletion go ahead.
        if(checkResult != null && checkResult.getResult() != 0)
        {
            //当不能删除栈时，返回错误并记录到栈的状态中
            LOGGER.error("scalinggroup in stackID ({}) can not be delete", stackID);
            rsp.setResult(checkResult.getResult());
            rsp.setParams(checkResult.getParams());
            // The error message is built from the raw message and its parameters, so the caller
            // gets a filled-in message along with the parameters.
            rsp.setErrMsg(convertErrMsg(checkResult.getErrMsg(), checkResult.getParams()));
            
            // Besides answering the caller, the refusal code and parameters are written onto the
            // stack record, so later reads of the stack can see why deletion failed.
            StackInfo stackInfo = new StackInfo(null, null, stackID, null);
            stackInfo.setStackStatusErrorCode(checkResult.getResult());
            STACK_DAO.update(stackInfo,  checkResult.getParams(), null, true);
            return rsp;
        }

        // delete stack   
        rsp = new DeleteStackImpl().deleteStackImpl(stackID, request);
        
        // Reached only when the scaling check passed or returned null, after DeleteStackImpl has
        // produced the response.
        LOGGER.info("Leave deleteStack, StackID:{}", stackID);
        return rsp;
    }

    /**
     * describe resources of the stack
     * 
     * @param request
     *            API input request
     * @return request result
     */
    public DescribeStackResourcesResponse describeStackResources(DescribeStackResourcesRequest request)
    {
        LOGGER.info("Enter describeStackResources, request={}",request);
        return descibeAppService.describeStackResourcesImpl(request);
    }

    /**
     * update stack
     * 
     * @param request
     *            API input parmas
     * @return result of the update
     */
    public UpdateStackResponse updateStack(UpdateStackRequest request)
    {
        return updateAppService.updateStack(request);
    }

    /**
     * start stack
     * 
     * @param request API input parmas
     * @return result of start
     */
    public StartStackResponse startStack(StartStackRequest request)
    {
        LOGGER.debug("Enter startStack, StartStackRequest : {}",request);

        return new StartStackImpl().startStackImpl(request);
    }
    
    /**
     * stop stack
     * 
     * @param request API input parmas
     * @return the result of stop
     */
    public StopStackResponse stopStack(StopStackRequest request)
    {
        LOGGER.info("Enter stopStack, request : {}",request);
        StopStackResponse response = new StopStackResponse();
        
        //检查输入 
        if ((request != null) && request.check())
        {
            String stackId = request.getStackID();
            //检查栈上的伸缩组是否允许被停止
            IsStackCanOperateResponse checkResult = null;
            // Operation code 2 makes checkScalingAvaliable ask isScalingCanStop instead of
            // isScalingCanDel.
            checkResult = checkScalingAvaliable(stackId,2);
            // Unlike deleteStack, a refused stop is only returned to the caller and is not written
            // onto the stack record.
            if(checkResult != null && checkResult.getResult() != 0)
            {
                //当有伸缩组不能被停止，直接返回
                LOGGER.error("scalinggroup in stackID ({}) can not be stop", stackId);
                response.setResult(checkResult.getResult());
                response.setParams(checkResult.getParams());
                response.setErrMsg(convertErrMsg(checkResult.getErrMsg(), checkResult.getParams()));
                return response;
            }
            // StopStackImpl receives the stack ID and the whole request, and its response replaces
            // the empty one.
            response =  new StopStackImpl().stopStackImpl(stackId, request);
            
            LOGGER.info("Leave stopStack, stackId = {}", request.getStackID());
            return response;

        }
        LOGGER.error("StopStackRequest is null or missing required parameter stackId");
        // A null request or one failing check() gets 5100001, the same code that
        // checkCreateRequest and checkDelete return for missing parameters.
        setResponse(response, 5100001);
        return response;
    }
    /**
     * getStackTemplateBody
     * 
     * @param request
     *         API input parmas
     * @return result of getStackTemplateBody
     */
    public GetStackTemplateBodyResponse getStackTemplateBody(GetStackTemplateBodyRequest request)
    {
        LOGGER.info("Enter getStackTemplateBody, request = {}", request);
        return new StackTopoImpl().getStackTemplateBody(request);
    }
    /**
     * updateAppTopo
     * 
     * @param stackId
     *            API input parmas
     * @return result of updateAppTopo
     */
    public UpdateAppTopoResponse updateAppTopo(String stackId)
    {
        return updateAppService.updateAppTopoImpl(stackId);
    }

    /**
     * get stack resources by vdc id
     * 
     * @param request
     *            API input request parmas
     * @return result of getStackResourceUsage
     */
    public GetStackResourceUsageByVdcIdResponse getStackResourceUsage(GetStackResourceUsageByVdcIdRequest request)
    {
        LOGGER.debug("Enter getStackResourceUsage, request = {}",request);
        return new StackResourceUsageImpl().getStackResourceUsage(request);
    }
    
    /**
     * describe health status of the stack
     * 
     * @param request
     *            API input request
     * @return request result
     */
    public DescribeStacksHealthStatusResponse describeStacksHealthStatus(DescribeStacksHealthStatusRequest request)
    {
        LOGGER.info("Enter describeStacksHealthStatus, request={}",request);
        return descibeAppService.describeStacksHealthStatusImpl(request);
    }

    /**
     * get VM ID beyond Scaling Group, which created out of AME
     * 
     * @param stackID stack ID
     * @return  List<String>, empty on StackException
     */
    public List<String> getVMIdBeyondSG(String stackID)
    {
        LOGGER.info("getVMIdBeyondSG: stackId={}", stackID);
        List<String> retur = null;
        // A StackException from the describe service becomes an empty list, so callers do not have
        // to catch it; any other result is returned as the service gave it.
        try {
             retur = descibeAppService.getVMIdBeyondSG(stackID);
        } catch (StackException e) {
            LOGGER.error("getVMIdBeyondSG: StackException e", e);
            return new ArrayList<String>(0);
        }
        return retur;
    }
    
    /**
     * 工具方法，对入参进行合法检查
     * @param request create request
     * @return 0 if valid, otherwise error code
     */
    private int checkCreateRequest(CreateStackRequest request)
    {
        //1.入参是否为null及是否为缺失必要的入参
        if(request == null || !request.check())
        {
            LOGGER.error("miss reqired parameters");
            // Checked first so that the length checks below do not run on a request that failed
            // check().
            return 5100001;
        }
        
        //2.stackID的长度检查
        if(request.getStackID().length() > 50)
        {
            // The stack ID may be at most 50 characters: a 50-character ID passes, while a
            // 51-character one returns 5100002.
            LOGGER.error("CreateStack failed,  stackID overlength {} !", request.getStackID());
            return 5100002;
        }
        
        //3.stackName是否为null
        if(StringHelper.isNullOrEmpty(request.getStackName()))
        {
            // An empty or null name returns 5100001, the missing-parameter code, rather than the
            // invalid-value code used for the name checks below.
            LOGGER.error("CreateStack failed,  StackName {} is NULL!", request.getStackName());
            return 5100001;
        }
        //4.stackName的长度检查
        if(request.getStackName().length() >= 256)
        {
            // The bound is exclusive, so the longest accepted name is 255 characters and a
            // 256-character name returns 5100002.
            LOGGER.error("CreateStack failed,  StackName overlength {} !", request.getStackName());
            return 5100002;
        }
        //5.stackName中的合法性检查
        if(!StringHelper.isNameValid(request.getStackName()))
        {
            // Runs only after the name is known to be non-empty and shorter than 256 characters;
            // the content rules are those of StringHelper.isNameValid.
            LOGGER.error("CreateStack failed,  StackName invalid {} !", request.getStackName());
            return 5100002;
        }
        
        // Zero is the only success value, and createStack tests for it directly.
        return 0;
    }
    
    
    /**
     * 工具方法，对入参进行删除前的检查
     * @param request delete request
     * @return 0 if deletion may proceed, otherwise error code
     */
    private int checkDelete(DeleteStackRequest request)
    {
        // The request is checked before the database is touched, so an invalid request never
        // counts stacks.
        if(null == request || !request.check())
        {
            LOGGER.error("request is null or stackID is invalid!");
            return 5100001;
        }
        
        //查询状态为delete in propcess的记录
        int deleteInProgressNum = 0;
        int maxDeletingStackNum = 0;
        try
        {
            // Counts stacks in DELETE_IN_PROGRESS with every other filter left null; a database
            // failure rejects the delete with 5100003 instead of assuming the count is low.
            deleteInProgressNum = STACK_DAO.countStack(null, null, null, StackStatus.DELETE_IN_PROGRESS, null);
        } catch (DBOperatorException e)
        {
            LOGGER.error("CountStack status is DELETE_IN_PROGRESS error", e);
            return 5100003;
        }
        
        //读系统变量
        try
        {
            // The limit is read from application properties on every call, so a change to the
            // property applies to the next delete.
            maxDeletingStackNum = AppProperties.getAsInt("maxnum_deletestack_in_progress");
            if (maxDeletingStackNum <= 0)
            {
                LOGGER.error("System var maxnum_deletestack_in_progress must be a positive nubmer:{}",
                        maxDeletingStackNum);
                // A zero or negative configured value falls back to 10 instead of blocking every
                // deletion.
                maxDeletingStackNum = 10;
            }
        }
        catch (Exception e)
        {
            LOGGER.error("Read the system var maxnum_deletestack_in_progress failed", e);
            // A missing or unreadable property also falls back to 10, so a configuration problem
            // never blocks deletion on its own.
            maxDeletingStackNum = 10;
        }
        
        //比较两个值
        if(deleteInProgressNum >= maxDeletingStackNum)
        {
            LOGGER.error("DeleteStack in progress nums is max than the system def, inProgress:{}, systemDef:{}",
                new Object[]{deleteInProgressNum, maxDeletingStackNum});
            // The comparison is inclusive: with a limit of 10, nine deletions in progress still
            // allow one more, but ten cause 5102102.
            return 5102102;
        }

        // Returning 0 here tells deleteStack to go on to the scaling-group check.
        return 0;

    }
    
    //查看栈上的伸缩组是否允许被删除或停止
    private IsStackCanOperateResponse checkScalingAvaliable(String stackID, int operate)
    {
        //查询栈上的伸缩组

        QuerySGBasicInfoRequest request = new QuerySGBasicInfoRequest("1", "admin");
        // Scaling groups are looked up by using the stack ID as the app ID.
        request.setAppID(stackID);
        QuerySGBasicInfoResponse response = null;
        IsStackCanOperateResponse stackCanOperateRsp = new IsStackCanOperateResponse();
        try
        {
            // Any exception from the remote scaling call is turned into result 5100003, so a
            // scaling-service outage refuses the delete or stop.
            response = RemoteInstFactory.getScalingInst().querySGBasicInfo(request);
        } catch (Exception e)
        {
            LOGGER.error("call IScaling.getScalingGroupInfo error", e);
            stackCanOperateRsp.setResult(5100003);
            return stackCanOperateRsp;
        }
        
        // A null response is handled like a failed call, with result 5100003.
        if (response == null)
        {
            LOGGER.error("call IScaling.getScalingGroupInfo failed, response is null");
            stackCanOperateRsp.setResult(5100003);
            return stackCanOperateRsp;
        }
        
        // A non-zero result from the scaling query also becomes 5100003; the scaling service's own
        // code is not passed back.
        if (response.getResult() != 0)
        {
            LOGGER.error("call IScaling.getScalingGroupInfo failed, response ： {}", response);
            stackCanOperateRsp.setResult(5100003);
            return stackCanOperateRsp;
        }
        
         //获取伸缩组列表
        List<String> scalingIDs = new ArrayList<String>();
        List<ScalingGroupBasicInfo>  scalingGroups = response.getScalingGroups();
        // A stack with no scaling groups needs no further checks, so result 0 lets the operation
        // proceed without creating the inner service.
        if(scalingGroups == null || scalingGroups.isEmpty())
        {
            LOGGER.debug("checkScalingAvaliable, no scaling found");
            stackCanOperateRsp.setResult(0);
            return stackCanOperateRsp;
        }
        IScalingGroupInnerService scalingImpl = null;
        try
        {
            // The inner scaling-group service is created only when there are groups to check;
            // failing to create it refuses the operation with 5100003.
            scalingImpl =  InternalServiceFactory.newService(IScalingGroupInnerService.class);
        }
        catch(StackException e)
        {
            LOGGER.error("get IScalingGroupInnerService error", e);
            stackCanOperateRsp.setResult(5100003);
            return stackCanOperateRsp;
        }
        // A null instance is handled the same way as a creation failure.
        if(scalingImpl == null)
        {
            LOGGER.error("get IScalingGroupInnerService error, return null instance");
            stackCanOperateRsp.setResult(5100003);
            return stackCanOperateRsp;
        }
        
        // Only group IDs are passed on, in the order the query returned the groups.
        for(ScalingGroupBasicInfo info : scalingGroups)
        {
            scalingIDs.add(info.getGroupId());
        }
        
        //判断能否删除(1)或停止(2)
        switch (operate)
        {
        // The inner service's response is returned as it is, so its result, message and parameters
        // reach the caller unchanged.
        case 1:
             stackCanOperateRsp = scalingImpl.isScalingCanDel(scalingIDs);
             break;
        case 2:
             stackCanOperateRsp = scalingImpl.isScalingCanStop(scalingIDs);
             break;
        // Any code other than 1 or 2 yields null, which both callers treat as permission to
        // continue.
        default: 
             stackCanOperateRsp = null;
        }
        // Every path returns a fresh response object, except the default case of the switch, which
        // returns null.
        return stackCanOperateRsp;
    }

}
