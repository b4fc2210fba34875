package com.misator.ame.application.business.itfc;

import com.misator.ame.application.business.model.CreateServiceInstanceRequest;
import com.misator.ame.application.business.model.CreateServiceInstanceResponse;

/**
 * An iface for App Manager Engine application.
 * 
 */
public interface AME {
	/**
	 * Provide service for users to create service instance.
	 */
	CreateServiceInstanceResponse createServiceInstance(CreateServiceInstanceRequest request);
}
