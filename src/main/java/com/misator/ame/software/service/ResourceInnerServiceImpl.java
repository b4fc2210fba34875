/*
 * Adds startResourceValid, which passes a thread name to ResourceManager, to the forwarding
 * methods inherited from ResourceImpl.
 */
package com.misator.ame.software.service;

import com.misator.ame.software.business.impl.ResourceManager;
import com.misator.ame.software.itfc.IResourceInnerService;

public class ResourceInnerServiceImpl extends ResourceImpl implements IResourceInnerService{
    @Override
    public void startResourceValid(String threadName) {
        ResourceManager.getInstance().startResourceValid(threadName);
    }

}
