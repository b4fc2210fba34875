/*
 * Declares lookup of an ICloudResource by a resource-type string, and a check whether that type is
 * virtual.
 */
package com.misator.ame.application.business.itfc;

import com.misator.ame.abstraction.app.itfc.ICloudResource;

public interface ICloudResourceManager {

    public ICloudResource getCloudResourceInstance(String cloudResourceType);

    public boolean isVirtualResource(String cloudResourceType);

}
