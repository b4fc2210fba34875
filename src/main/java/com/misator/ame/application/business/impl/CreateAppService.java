/*
 * Validates a request to create an application stack, stores the stack row in PENDING state,
 * queues a SUBSCRIBE task for it and registers an asynchronous CREATE_APP task.
 * createServiceInstance drives the flow. It checks the name and description, rejects duplicate
 * names, enforces global and per-organisation stack limits, builds the StackInfo through
 * getCreateInstanceInfo and flattens the request parameters through getRequestParams. It then
 * inserts the stack and saves the task. If the task cannot be saved, the stack row is deleted
 * again. Every failure reaches the caller as an AMEException carrying a response code.
 */
package com.misator.ame.application.business.impl;

import com.misator.ame.application.business.constants.TaskStatus;
import com.misator.ame.application.business.impl.task.AppRegisterImpl;
import com.misator.ame.application.repository.db.model.TaskBean;
import com.misator.ame.common.business.impl.SSPResponseMsgFactoryImpl;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.common.util.DBCommonUtil;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.TaskType;
import com.misator.ame.deployment.itfc.stack.model.data.InstanceUserInfo;
import com.misator.ame.deployment.itfc.stack.model.data.ServiceParameter;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.request.CreateServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.response.CreateServiceInstanceResponse;
import com.misator.ame.deployment.itfc.stack.model.types.AmeEventType;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.AppProperties;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.util.UUIDGenerator;

public class CreateAppService  extends AppCommonService{
    private final AppLogger LOGGER = AppLogger.getInstance(CreateAppService.class);
    
    // 应用描述最大长度
    private final int APP_DESC_MAX = 1024;
    
    /**
     * 
     * description : 创建实例信息.<br>
     * <p>creating instance info.
     * 
     * @param instanceRequest 
     *                   {@link CreateServiceInstanceRequest}; required
     * @return {@link CreateServiceInstanceResponse}  
    */
    public CreateServiceInstanceResponse createServiceInstance(CreateServiceInstanceRequest instanceRequest){
        LOGGER.info("InstanceManager.add: " + instanceRequest.toString());
        
        CreateServiceInstanceResponse instanceResponse = null;
        StackInfo serviceInstance = null;
        List<StackInfo> instanceList = null;
        try{
            //检查名称,描述等参数合法性
            checkCreateAppParams (instanceRequest);
            
            // Any stack already stored under this name causes rejection, so names stay unique
            // across all stacks, not only within one organisation.
            instanceList = instanceDao.describeAppByName(instanceRequest.getInstanceName());
            
            if(instanceList != null && instanceList.size() > 0){
                LOGGER.error("InstanceManager.add: instanceName has exist.");
                throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(String.valueOf(5102820), "appName has exist"));
            }
            
            //检测数量限制
            //创建Stack发之前
            checkAndInsertStackInfo(instanceRequest.getOrgId());

            // One UUID serves as both the stack ID and the stack link in the only
            // InstanceUserInfo, so the requesting user is the sole user attached to the new stack.
            String  stackID = UUIDGenerator.generateUUID();
            List<InstanceUserInfo> instanceUserList = new ArrayList<InstanceUserInfo>();
            InstanceUserInfo instanceUserInfo = new InstanceUserInfo(instanceRequest.getUserID(),stackID);
            instanceUserList.add(instanceUserInfo);
            
            serviceInstance = getCreateInstanceInfo(instanceRequest, instanceUserList);
            // SUBSCRIBE with PENDING marks the row as awaiting the asynchronous creation work
            // registered further down.
            serviceInstance.setOperateType(TaskType.SUBSCRIBE);
            
            serviceInstance.setStackStatus(StackStatus.PENDING);
            serviceInstance.setStackID(String.valueOf(stackID));
            serviceInstance.setInstanceUser(instanceUserList);
            // Built before the insert, so a parameter containing a comma or colon is rejected
            // before any row is written.
            String requestParams = getRequestParams(instanceRequest);
            synchronized (CreateAppService.class) {
                // The limit check is repeated under a lock on the class object so that, among
                // threads of this JVM, no other create can pass the count between this check and
                // the insert; the earlier unlocked call only rejects early without waiting for the
                // lock.
                checkAndInsertStackInfo(instanceRequest.getOrgId());
                instanceDao.insert(serviceInstance,instanceRequest.getTemplateBody());
            }
            
            //插入任务
            TaskBean task = new TaskBean(TaskType.SUBSCRIBE,TaskStatus.PENDING).
                    getCreateAppTaskInfo(instanceRequest, 
                            serviceInstance.getStackID(),serviceInstance.getTemplateID(),
                            serviceInstance.getCreationBeginTime(),requestParams);
                
            // The task ID comes from a database sequence, not from the UUID used for the stack.
            Long taskID = DBCommonUtil.getIDBIndex("task_id_sequence");
            task.setTaskID(taskID);
            // Stays -1 unless save returns a value, and -1 is treated as a failed insert below.
            int resCode = -1;
            try
            {
                resCode = taskDao.save(task);
            }
            catch (DBOperatorException e)
            {
                LOGGER.error("Insert task failed, taskId = " + task.getTaskID() +
                    "exception is :{}", e);
                // Removes the stack row inserted above, so a failed task insert does not leave a
                // PENDING stack that no task will ever process.
                instanceDao.delete(serviceInstance.getStackID());
                throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(String.valueOf(5100007), "DB exception"));
            }
            if (-1 == resCode)
            {
                LOGGER.error("Insert task failed, DBConstant.INVALID_DB_EFFECTS == resCode");
                instanceDao.delete(serviceInstance.getStackID());
                throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(String.valueOf(5100007), "DB exception"));
            }
            instanceResponse = new CreateServiceInstanceResponse();
            instanceResponse.setResCode("0");
            // The instance ID returned to the caller is the generated UUID stack ID.
            instanceResponse.setInstanceID(String.valueOf(serviceInstance.getStackID()));
           
            //注册创建应用异步任务
            Long createAppTaskId = AppRegisterImpl.getInstance().
                    registAppTask(instanceRequest.getUserID(), stackID, instanceRequest.getInstanceName(),AmeEventType.CREATE_APP);
            // The response carries the ID returned by the asynchronous registration, not the
            // sequence ID stored on the TaskBean.
            instanceResponse.setTaskId(createAppTaskId);
                    
            return instanceResponse;
        } 
        catch(AMEException e){
            // An AMEException is rebuilt with its own response code and message, so validation and
            // limit errors reach the caller unchanged.
            LOGGER.error("InstanceManager.add: " + e.getMessage());
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(e.getResponseCode(), e.getMessage()));
        }
        catch(Exception e){
            // Any other failure, including runtime errors from the DAOs or the registration call,
            // is reduced to one generic response code.
            LOGGER.error("InstanceManager.add: create instance excetion", e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820011", "create instance excetion"));
        }
        
    }
    
    /**
     * 检查创建app传递过来的参数合法性
     * @param instanceRequest
     * @throws AMEException
     */
    private void checkCreateAppParams(CreateServiceInstanceRequest instanceRequest)
    {
        // 判断名字是否合法
        if(StringUtils.isEmpty(instanceRequest.getInstanceName()) 
                || !StringHelper.isNameValid(instanceRequest.getInstanceName()))
        {
            // The name must be non-empty and must pass StringHelper.isNameValid.
            LOGGER.error("[ST]checkCreateAppParams app name invalid");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(String.valueOf(5100002),"param is invalid"));
        }

        // The description is optional: null or empty passes, and only a non-empty text longer than
        // APP_DESC_MAX is rejected, so 1024 characters pass and 1025 fail.
        if(StringUtils.isNotEmpty(instanceRequest.getDescription())
                && instanceRequest.getDescription().length() > APP_DESC_MAX)
        {
            LOGGER.error("[ST]checkCreateAppParams app desc invalid");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(String.valueOf(5100002),"param is invalid"));
        }
    }
    
    /**
     * Performs two counts. The first passes null for every filter; the second passes only the
     * organisation ID. Each count is compared with its own configured maximum, and reaching the
     * maximum already fails, so with a limit of 100 and 100 existing stacks the create is
     * rejected.
     */
    private synchronized void checkAndInsertStackInfo(String orgId)throws AMEException{
        int num = instanceDao.countStack(null, null, null, null,null);
        int maxStackNum = AppProperties.getAsInt("stack_maxnum");
        if(num >=maxStackNum){
            LOGGER.error("stack number:{} meet system maxnumber {} can not create!",num,maxStackNum);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(String.valueOf(5102725), "stack number meet system maxnumber  can not create!"));
        }
        
        int orgNum = instanceDao.countStack(null, null, null, null,orgId);
        int maxOrgStackNum = AppProperties.getAsInt("org_stack_maxnum");
        if(orgNum >=maxOrgStackNum){
            LOGGER.error("org stack number:{} meet system maxnumber {} can not create!",orgNum,maxOrgStackNum);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(String.valueOf(5102771), "stack number meet system maxnumber  can not create!"));
        }
    }
    /**
     * Flattens the parameters into "name:value:type" entries joined by commas. For example,
     * (a,1,int) and (b,2,str) give "a:1:int,b:2:str". A null or empty list gives "".
     */
    private String getRequestParams(CreateServiceInstanceRequest instanceRequest){
        List<ServiceParameter> requstParamList = instanceRequest.getRequstParams();
        if(requstParamList == null || requstParamList.isEmpty()){
           return ""; 
        }
        
        StringBuffer params = new StringBuffer();
        for(ServiceParameter serviceParameter : requstParamList){
            // Commas and colons are the separators of the flattened form, so any name, value or
            // type containing one is rejected rather than left to break the format.
            if(serviceParameter.parameterValue != null && (serviceParameter.parameterValue.contains(",") || serviceParameter.parameterValue.contains(":"))){
                throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(String.valueOf(5100002),"param is invalid"));
            }
            if(serviceParameter.parameterName != null && (serviceParameter.parameterName.contains(",") || serviceParameter.parameterName.contains(":"))){
                throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(String.valueOf(5100002),"param is invalid"));
            }
            
            if(serviceParameter.parameterType != null && (serviceParameter.parameterType.contains(",") || serviceParameter.parameterType.contains(":"))){
                throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(String.valueOf(5100002),"param is invalid"));
            }
            
            // A null field is appended as the text "null", and each entry ends with a comma that
            // is trimmed after the loop.
            params.append(serviceParameter.parameterName).append(":").
                append(serviceParameter.parameterValue).append(":").
                append(serviceParameter.parameterType).append(",");
        }
        // Once at least one entry has been appended, the buffer ends in a comma, and dropping the
        // last character removes it.
        if(params.length() > 1){
            return params.substring(0, params.length()-1);
        }
        return params.toString();
    }
    
    /**
     * 
     * description : get Instance info from create instance request.<br>
     * 
     * @param instanceRequest 
     * @return 
    */
    public StackInfo getCreateInstanceInfo (CreateServiceInstanceRequest instanceRequest,List<InstanceUserInfo> instanceUserList){
        // Stamped with the current UTC time as the creation begin time, which the caller later
        // copies into the task. The caller sets stack ID, status and operate type afterwards.
        StackInfo info = new StackInfo(DateTimeHelper.getCurrentUTCTime(),null,instanceRequest.getInstanceNum(),instanceRequest.getInstanceName());
        
        info.setUserID(instanceRequest.getUserID());
        info.setTemplateID(instanceRequest.getServiceID());
       
        info.setDescription(instanceRequest.getDescription());
        info.setOrgID(instanceRequest.getOrgId());
        info.setVdcID(instanceRequest.getOrgVDCId());
        info.setVpcId(instanceRequest.getVpcId());
        info.setInstanceUser(instanceUserList);
        info.setResourcePic(instanceRequest.getResourcePic());
        return info;
    }
}
