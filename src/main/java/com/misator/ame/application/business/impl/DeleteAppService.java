/*
 * Validates a request to delete an application stack and marks the stack PENDING with operate type
 * UNSUBSCRIBE. It then saves an UNSUBSCRIBE task and, only after that task is stored, registers an
 * asynchronous DELETE_APP task whose ID is returned. A stack of any type other than CUSTOMER is
 * refused while it is pending, running or in any in-progress state. If saving the task fails, the
 * stack's earlier status and operate type are written back.
 */
package com.misator.ame.application.business.impl;

import com.misator.ame.application.business.constants.TaskExtraOpetion;
import com.misator.ame.application.business.constants.TaskStatus;
import com.misator.ame.application.business.impl.task.AppRegisterImpl;
import com.misator.ame.application.repository.db.model.TaskBean;
import com.misator.ame.common.business.impl.SSPResponseMsgFactoryImpl;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.common.util.DBCommonUtil;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.deployment.itfc.common.TaskType;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.request.DeleteServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.response.DeleteServiceInstanceResponse;
import com.misator.ame.deployment.itfc.stack.model.types.AmeEventType;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.deployment.itfc.stack.model.types.StackType;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;

public class DeleteAppService extends AppCommonService{
    private final AppLogger LOGGER = AppLogger.getInstance(DeleteAppService.class);

    
    /**
     * 
     * description : 删除实例. <br>
     * <p>deleting a instance.
     * 
     * @param instanceRequest 
     *                   {@link DeleteServiceInstanceRequest}; required
     * @return {@link DeleteServiceInstanceResponse}
    */
    public DeleteServiceInstanceResponse deleteServiceInstance(DeleteServiceInstanceRequest instanceRequest){
        LOGGER.info("InstanceManager.delete: " + instanceRequest.toString());
        
        StackInfo serviceInstance = null;
        
       
        try{
            
            // The request's instance number is used directly as the stack ID for the lookup.
            serviceInstance = instanceDao.selectByStackID(instanceRequest.getInstanceNum());
            if(serviceInstance == null){
                LOGGER.error("InstanceManager.delete: Instance(Instance ID is " + instanceRequest.getInstanceNum() + ") does not exits.");
                throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820015", "instance does not exits"));
            }
         
            //非自定义类型的才判断操作状态
           if (!StackType.CUSTOMER.toString().equals(serviceInstance.getCustomType())){
               //instance在PENDING、进行中或RUNNING状态下，不能被删除
               if(StackStatus.PENDING == serviceInstance.getStackStatus() || 
                       StackStatus.CREATE_IN_PROGRESS == serviceInstance.getStackStatus() || StackStatus.DELETE_IN_PROGRESS == serviceInstance.getStackStatus() ||
                       StackStatus.START_IN_PROGRESS == serviceInstance.getStackStatus() || StackStatus.STOP_IN_PROGRESS == serviceInstance.getStackStatus() ||
                       StackStatus.UPDATE_IN_PROGRESS == serviceInstance.getStackStatus() || StackStatus.RUNNING == serviceInstance.getStackStatus()){
                   // Reached only for non-CUSTOMER stacks that are pending, running or in an
                   // in-progress state. CUSTOMER stacks skip the status check and can be deleted
                   // in any state.
                   LOGGER.error("serviceInstance is {}",serviceInstance);
                   throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("5112115", "instance does not support delete"));
               }
            }   
            
            // The previous status and operate type are kept so that the database row can be
            // restored if the task insert fails.
            StackStatus oldStatus = serviceInstance.getStackStatus();
            TaskType oldOperateType = serviceInstance.getOperateType();
            serviceInstance.setStackStatus(StackStatus.PENDING);
            serviceInstance.setOperateType(TaskType.UNSUBSCRIBE);
            // The database row is switched before the task is saved, so the stack already reads as
            // PENDING/UNSUBSCRIBE while the task is being written.
            instanceDao.updateStatus(instanceRequest.getInstanceNum(),StackStatus.PENDING,TaskType.UNSUBSCRIBE,null,null);
            
            //产生删除任务
            TaskBean task = new TaskBean();;
            Long taskID = DBCommonUtil.getIDBIndex("task_id_sequence");
            task.setTaskID(taskID);
            // Creator and user are the stack's owner, while loginUserID records who asked for the
            // deletion, and the two may differ.
            task.setCreator(serviceInstance.getUserID());
            task.setUserID(serviceInstance.getUserID());
            task.setStackID(serviceInstance.getStackID());
            task.setTemplateId(serviceInstance.getTemplateID());
            task.setStackName(serviceInstance.getStackName());
            task.setStatus(TaskStatus.PENDING);
            task.setTaskType(TaskType.UNSUBSCRIBE);
            
            task.setCreateTime(DateTimeHelper.getCurrentUTCTime());
            task.setInstanceCreateTime(serviceInstance.getCreationBeginTime());
            task.setModifyTime(DateTimeHelper.getCurrentUTCTime());
            task.setDealCount(0);
            task.setRoleID("admin");
            task.setUserType(instanceRequest.getUserType());
            task.setLoginUserID(instanceRequest.getUserID());
            
            if (instanceRequest.isSafeMode())
            {
                // In safe mode the task carries the SAFE_DELETE extra option, and plain deletions
                // leave that field unset.
                task.setTaskExtraOpetion(TaskExtraOpetion.SAFE_DELETE.name());
            }
            
            int resCode = -1;
            try
            {
                resCode = taskDao.save(task);
            }
            catch (DBOperatorException e)
            {
                LOGGER.error("Insert task failed, taskId = " + task.getTaskID() +
                    "exception is :{}", e);
                // Writes the saved status and operate type back so that the stack does not stay
                // PENDING without a deletion task.
                instanceDao.updateStatus(instanceRequest.getInstanceNum(),oldStatus,oldOperateType,null,null);
                // This bare AMEException is caught by the outer AMEException handler below and
                // rebuilt from its response code and message.
                throw new AMEException(String.valueOf(5100007));
            }
            if (-1 == resCode)
            {
                LOGGER.error("Insert task failed, DBConstant.INVALID_DB_EFFECTS == resCode");
                instanceDao.updateStatus(instanceRequest.getInstanceNum(),oldStatus,oldOperateType,null,null);
                throw new AMEException(String.valueOf(5100007));
            }
        }
        catch(AMEException e){
            LOGGER.error("InstanceManager.delete: " + e.getMessage());
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(e.getResponseCode(), e.getMessage()));
        }
        catch(Exception e){
            LOGGER.error("InstanceManager.delete: delete instance excetion", e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820007", "delete instance excetion"));
        }
        
        //启动删除异步任务
        Long taskId = AppRegisterImpl.getInstance().
                registAppTask(instanceRequest.getUserID(), serviceInstance.getStackID(), serviceInstance.getStackName(),AmeEventType.DELETE_APP);
        
        // The registration just above runs outside the try, so it happens only after the task is
        // saved, and any exception it throws reaches the caller without the response-code wrapping
        // applied above.
        DeleteServiceInstanceResponse instanceResponse = new DeleteServiceInstanceResponse();
        instanceResponse.setResCode("0");
        instanceResponse.setTaskId(taskId);
        return instanceResponse;
    }
    

}
