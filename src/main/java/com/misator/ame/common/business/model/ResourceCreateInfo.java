/*
 * Holds the inputs for creating one resource within a stack: its JSON properties, stack
 * environment, resource key, physical ID and a VM-creation flag. Values arrive through the full
 * constructor and are read back through getters only, since there are no setters. check validates
 * them in a fixed order, logs the first problem it finds and returns false, or returns true when
 * every test passes.
 */
package com.misator.ame.common.business.model;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.util.StringHelper;

import net.sf.json.JSONObject;

import org.wcc.framework.log.AppLogger;

public class ResourceCreateInfo {
	/**
	 * A per-instance logger rather than a static one, so toString prints it along with the data.
	 */
	private final AppLogger LOGGER = AppLogger.getInstance(ResourceCreateInfo.class);
	private String phyID = null;
	private String resourceKey;
	private JSONObject properties;
	private StackEnvironment stackEnv;
	private boolean vmCreating = false;

	/**
	 * Leaves every reference field null and vmCreating false; such an instance returns false at
	 * the first test in check.
	 */
	public ResourceCreateInfo(){}
    public ResourceCreateInfo(JSONObject properties,StackEnvironment stackEnv,String resourceKey, String phyID,boolean vmCreating){
    	this.properties = properties;
    	this.stackEnv = stackEnv;
    	this.resourceKey = resourceKey;
    	this.phyID = phyID;
    	this.vmCreating = vmCreating;
    }
	
    public String getPhyID() {
		return phyID;
	}
	public String getResourceKey() {
		return resourceKey;
	}
	public JSONObject getProperties() {
		return properties;
	}
	public StackEnvironment getStackEnv() {
		return stackEnv;
	}
	public boolean isVmCreating() {
		return vmCreating;
	}
	/**
	 * properties is tested before stackEnv is used, so an instance built with the no-argument
	 * constructor returns false before stackEnv is touched.
	 */
	public boolean check(){
    	if(properties == null){
    		LOGGER.error("check error, propertie is null");
    		return false;
    	}
    	if(StringHelper.isNullOrEmpty(stackEnv.getStackId())){
    		LOGGER.error("check error, stack({}) is null or empty.",stackEnv.getStackId());
    		return false;
    	}
    	// Requires stackEnv.getUserInfo() to return an object; a null or empty user ID fails the
    	// check.
    	if(StringHelper.isNullOrEmpty(stackEnv.getUserInfo().getUserID())){
    		LOGGER.error("check error, userinfo({}) is null or empty.",stackEnv.getUserInfo());
    		return false;
    	}
    	if(StringHelper.isNullOrEmpty(resourceKey)){
    		LOGGER.error("check error, resourceKey({}) is null or empty.",resourceKey);
    		return false;
    	}
    	if(StringHelper.isNullOrEmpty(phyID)){
    		LOGGER.error("check error, resourcePhyID({}) is null or empty.",phyID);
    		return false;
    	}
    	return true;
    }
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ResourceCreateInfo [LOGGER=").append(LOGGER)
				.append(", phyID=").append(phyID).append(", resourceKey=")
				.append(resourceKey).append(", properties=").append(properties)
				.append(", stackEnv=").append(stackEnv).append(", vmCreating=")
				.append(vmCreating).append("]");
		return builder.toString();
	}
	
}
