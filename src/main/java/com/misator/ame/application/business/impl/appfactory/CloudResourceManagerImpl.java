/*
 * Maps template resource type strings to service instances and records which types count as
 * virtual. getInstance creates the single manager on its first call. Its constructor fills the
 * static type-to-service map and the virtual-type set, so later lookups are plain reads. An
 * unknown type yields null from getCloudResourceInstance and false from isVirtualResource.
 */
package com.misator.ame.application.business.impl.appfactory;

import com.misator.ame.abstraction.app.itfc.ICloudResource;
import com.misator.ame.application.business.itfc.ICloudResourceManager;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.network.itfc.PortGroupInnerService;
import com.misator.ame.scalinggroup.itfc.IScalingGroupInnerService;
import com.misator.ame.vlb.itfc.IVLBInnerService;
import com.misator.ame.vminstance.itfc.VmInstanceInnerService;
import com.misator.ame.vmtemplate.itfc.VmTemplateInnerService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.wcc.framework.log.AppLogger;

public final class CloudResourceManagerImpl implements ICloudResourceManager {
    private final AppLogger LOGGER = AppLogger
            .getInstance(CloudResourceManagerImpl.class);

    /**
     * Keyed by the template "Type" value, for example "GM::Instance"; it is filled once, by the
     * constructor, and read by every later lookup.
     */
    private static Map<String, ICloudResource> cloudPluginInstances = new HashMap<String, ICloudResource>();

    /**
     * Holds the type names tested by isVirtualResource; this set is filled separately from the
     * service map, so its keys need not match that map's keys.
     */
    private static Set<String> virtualResourceType = new HashSet<String>();

    private static ICloudResourceManager manager = null;

    private CloudResourceManagerImpl() {
        initCloudFactorys();
        initVirtualResource();
    }

    /**
     * Synchronized so that concurrent first calls build one manager, and the static map and set
     * are filled only once.
     */
    public static synchronized ICloudResourceManager getInstance() {
        if (manager == null) {
            manager = new CloudResourceManagerImpl();
        }
        return manager;
    }

    @Override
    public ICloudResource getCloudResourceInstance(String type) {
        // Returns null for any type that was not registered, and callers report that as an
        // unsupported resource.
        return cloudPluginInstances.get(type);
    }

    @Override
    public boolean isVirtualResource(String type) {
        return virtualResourceType.contains(type);
    }


    /**
     * The puts run in sequence, so an exception from one newService call skips every put after it;
     * the error is only logged, the manager is still returned, and the skipped types then look up
     * as null.
     */
    private void initCloudFactorys() {
        try {
            cloudPluginInstances.put("GM::Network", InternalServiceFactory.newService(PortGroupInnerService.class));
            cloudPluginInstances.put("GM::Instance", InternalServiceFactory.newService(VmInstanceInnerService.class));
            cloudPluginInstances.put("GM::VmTemplate", InternalServiceFactory.newService(VmTemplateInnerService.class));
            cloudPluginInstances.put("GM::ScalingGroup", InternalServiceFactory.newService(IScalingGroupInnerService.class));
            cloudPluginInstances.put("GM::Vlb", InternalServiceFactory.newService(IVLBInnerService.class));
        } catch (StackException e) {
            LOGGER.error("put resource factory error", e);
        } catch (Exception e) {
            LOGGER.error("put resource factory error", e);
        } catch (Throwable e) {
            LOGGER.error("put resource factory error", e);
        }
    }

    private void initVirtualResource() {
        virtualResourceType.add("GM::PortGroup");
        virtualResourceType.add("GM::Instance");
        virtualResourceType.add("GM::ScalingGroup");
    }

}
