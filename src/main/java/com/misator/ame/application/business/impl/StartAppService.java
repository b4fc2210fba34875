/*
 * Starts an application stack for a user and reports the outcome through codes and a start/stop
 * log. startServiceInstance loads the stack, records a START_APP log entry and runs
 * startServiceInstanceCore. Only if the core returns without throwing does it register a
 * START_ONE_APP event and return that task ID with result code "0". The core builds a
 * StartStackRequest, calls processor.startStack and turns each failure into an AMEException, after
 * first updating the same instance's start/stop log with START_FAILED and an error message. A
 * failure therefore always leaves the call as an exception, and no start event is registered.
 */
package com.misator.ame.application.business.impl;

import com.misator.ame.application.business.impl.applog.RecordAppLevelLog;
import com.misator.ame.application.business.impl.task.AppRegisterImpl;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.business.impl.ConfigImpl;
import com.misator.ame.common.business.impl.SSPResponseMsgFactoryImpl;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.request.StartServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.request.StartStackRequest;
import com.misator.ame.deployment.itfc.stack.model.response.StartServiceInstanceResponse;
import com.misator.ame.deployment.itfc.stack.model.response.StartStackResponse;
import com.misator.ame.deployment.itfc.stack.model.types.AmeEventType;
import com.misator.ame.deployment.itfc.stack.model.types.AppOpType;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

public class StartAppService extends AppCommonService{
	
	private final AppLogger LOGGER = AppLogger.getInstance(StartAppService.class);
	/**
	 * This class declares its own StackDaoImpl obtained from DaoFactory, and the lookup below uses
	 * this field.
	 */
	private StackDaoImpl instanceDao = (StackDaoImpl)DaoFactory.getDaoObject(StackDaoImpl.class);
	
	/**
    * <pre>
    * Description: start application implicity
    * </pre>
    * @param request
    * @return StartServiceInstanceResponse
    * @throws AMEException failure
    */
    public StartServiceInstanceResponse startServiceInstance(StartServiceInstanceRequest request){
    	StartServiceInstanceRequest instanceRequest = request;
    	StackInfo serviceInstance = null;
    	// Any exception from the lookup is rethrown as code 4840002; a stack that is not found is
    	// a separate case with code 4820015.
    	try
    	{
    		serviceInstance = instanceDao.selectByStackID(instanceRequest.getInstanceNum());
    	}
    	catch(Exception e)
    	{
    		LOGGER.error("InstanceManager.start: instanceDao.getInstanceByNum failed. ",e);
    		throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4840002", "instanceDao.getInstanceByNum failed."));
    	}
    	if (null == serviceInstance)
    	{
    		LOGGER.error("InstanceManager.start: Instance is not exist, instanceNum = {}.",instanceRequest.getInstanceNum());
    		throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820015", "Instance is not exist."));
    	}
    	
    	LOGGER.info("InstanceManager.start: "+instanceRequest.toString());
    	
    	// The START_APP log entry is written before the core call, whose failure paths then update
    	// the same instance's log entry with START_FAILED.
    	RecordAppLevelLog.recordStopOrStartLog(instanceRequest.getInstanceNum(), instanceRequest.getUserID(), AppOpType.START_APP);
    	
        // An AMEException from the core is rethrown as a new AMEException with the same response
        // code and message; other runtime exceptions pass through unchanged.
        try {
			startServiceInstanceCore(instanceRequest);
		} catch (AMEException e) {
			LOGGER.error("InstanceManager.start: "+e.getMessage());
    		throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(e.getResponseCode(), e.getMessage()));
		}
		
        Long taskId = AppRegisterImpl.getInstance().registAppTask(request.getUserID(),
		        instanceRequest.getInstanceNum(), serviceInstance.getStackName(),
		        AmeEventType.START_ONE_APP);

        // Result code "0" and the registered task ID are returned only when the core finished
        // without throwing.
        StartServiceInstanceResponse startInstanceResponse = new StartServiceInstanceResponse();
        startInstanceResponse.setResCode("0");
        startInstanceResponse.setTaskId(taskId);

        return startInstanceResponse;
    }


	/**
	 * <pre>
	 * Description: start application core implicity
	 * </pre>
	 * @param  instanceRequest who run what on what
	 * @return boolean
	 * @throws AMEException  failure
	 */
	public boolean startServiceInstanceCore(StartServiceInstanceRequest instanceRequest){
	    // A null request fails with code 4820010 before anything is sent.
	    if(instanceRequest == null){
	      LOGGER.info("AMEImpl.startServiceInstance: instanceRequest is null.");
	      throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820010","instanceRequest is null"));
	    }

	    LOGGER.info("AMEImpl.startServiceInstance: " + instanceRequest.toString());
	    StartStackRequest startStackRequest =  new StartStackRequest(instanceRequest.getUserID(),instanceRequest.getUserType(),instanceRequest.getInstanceNum());
	    LOGGER.info("AMEImpl.startServiceInstance: AME's StartStackRequest, userID = {}, userType = {}, instanceNum ={}.",startStackRequest.getUserID(),startStackRequest.getUserRole(),startStackRequest.getStackID());
	    StartStackResponse startStackResponse = null;
		// Only the startStack call is inside this try. Any exception it raises, including an
		// AMEException, is mapped to 4820005 after the log is set to START_FAILED with the message
		// for error 5100003. Exceptions thrown by the result checks below are not caught here.
		try {
			LOGGER.debug("AMEImpl.startServiceInstance: start");
			startStackResponse = processor.startStack(startStackRequest);
		    LOGGER.debug("AMEImpl.startServiceInstance: end");
		} catch (Exception e) {
			LOGGER.error("AMEImpl.startServiceInstance: exception occurs when invoking AME.",e);
			RecordAppLevelLog.updateStartOrStopAppLog(instanceRequest.getInstanceNum(), StackStatus.START_FAILED,
			        DateTimeHelper.getCurrentUTCTime(), ErrorMsgHelper.getErrorMsg(5100003));
    		throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820005", "exception occurs when invoking AME"));
		}
		
		LOGGER.info("AMEImpl.startServiceInstance: startStackResponse is {} ",startStackResponse);
	    if(startStackResponse == null ){
	      LOGGER.error("AMEImpl.startServiceInstance: AME no response.");
	      RecordAppLevelLog.updateStartOrStopAppLog(instanceRequest.getInstanceNum(), StackStatus.START_FAILED,
                  DateTimeHelper.getCurrentUTCTime(), ErrorMsgHelper.getErrorMsg(5100003));
	      throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820005", "AME no response"));
	    }
	    // A non-zero result first records START_FAILED with the response's own error message. It
	    // then picks the outward code by comparing the result, as a string and ignoring case, with
	    // three configured values in turn. For example, if the configured cannot-start value is
	    // "7" and AME returns 7, String.valueOf gives "7". That misses the first check unless it
	    // is also "7", and the second check maps it to 4820018. A result matching none of the
	    // three gives 4820005.
	    if(startStackResponse.getResult() != 0){
	      RecordAppLevelLog.updateStartOrStopAppLog(instanceRequest.getInstanceNum(), StackStatus.START_FAILED,
	              DateTimeHelper.getCurrentUTCTime(), startStackResponse.getErrMsg());


	      LOGGER.error("AMEImpl.startServiceInstance: AME return result = "+startStackResponse.getResult());

	       if(ConfigImpl.getStackStartNumExceedSystemDefine().equalsIgnoreCase(String.valueOf(startStackResponse.getResult())))
	       {
	         LOGGER.error("AMEImpl.startServiceInstance: application start number exceed system define, AME return result = {}",startStackResponse.getResult());
	         throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820021", "application start number exceed system define"));
	       }
	       else if(ConfigImpl.getStackStatusCannotStart().equalsIgnoreCase(String.valueOf(startStackResponse.getResult())))
	       {
	         LOGGER.error("AMEImpl.startServiceInstance: application status cannot start, AME return result = {}",startStackResponse.getResult());
	         throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820018", "application status cannot start"));
	       }
	       else if(ConfigImpl.getInvalidStackStatus().equalsIgnoreCase(String.valueOf(startStackResponse.getResult())))
	       {
	         LOGGER.error("AMEImpl.startServiceInstance: application status invalid, AME return result = {}",startStackResponse.getResult());
	         throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820020", "application status invalid"));
	       }
	       else
	       {
	    	 LOGGER.error("AMEImpl.startServiceInstance: AME return result = {}",startStackResponse.getResult());
		     throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820005", "Error in AME"));
	       }
	    }
	    
	    // The method never returns false: success returns true and every failure throws.
	    return true;
	  }

}
