/*
 * Declares the operations each cloud resource type exposes to stack handling: validating a
 * template resource, creating it, reading its attributes, starting, stopping, describing and
 * deleting it, and querying or updating its stored records. A StackEnvironment carries stack-wide
 * context into most calls, and a resource key or physical ID names the target. Every method except
 * getType, containAttr and selectByPhysicalID declares StackException, so callers of the others
 * must handle or propagate it.
 */
package com.misator.ame.abstraction.app.itfc;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.common.business.model.CustomizeResourceInfo;
import com.misator.ame.common.business.model.ResourceCreateInfo;
import com.misator.ame.common.business.model.ResourceUpdateParamsInfo;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.common.StackResAttribute;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;

public interface ICloudResource {
    public String getType();

    /**
     * Receives the resource being checked, a String-keyed map of template resources named parent,
     * and the stack environment; since it returns nothing, a failure can surface only as a
     * StackException.
     */
    public void check(TemplateResource parameters, Map<String, TemplateResource> parent, StackEnvironment envMap)
            throws StackException;

    public boolean containAttr(String attrName);

    public String create(ResourceCreateInfo info)
            throws StackException;

    public String getAttr(String resourceKey, String attr, StackEnvironment environment)
            throws StackException;

    /**
     * The two booleans isAsync and safeCheck are passed by position, so swapping them at a call
     * site still compiles.
     */
    public void delete(String resourceKey, StackEnvironment env, boolean isAsync, boolean safeCheck)
            throws StackException;

    public void start(String resourceKey, StackEnvironment env)
            throws StackException;

    public void stop(String resourceKey, StackEnvironment env)
            throws StackException;

    public StackResAttribute describe(String physicalId, StackEnvironment env)
            throws StackException;

    public void updateResourceStatus(ResourceUpdateParamsInfo rupi)
            throws StackException;

    public int getCountsByResourceId(String resourceId)
            throws StackException;

    public List<StackResourceInfo> getResourceByKey(String stackId, String logicId, String type)
            throws StackException;

    public Map<String, VmResourceBean> getResourceAttrByPhyIdStackId(String resourceType, String key)
            throws StackException;

    /**
     * Unlike the other lookups it declares no checked exception, so an implementation cannot
     * report failure through StackException.
     */
    public StackResourceInfo selectByPhysicalID(String resourceId, String stackId);

    Map<String, Object> getResourceTopoInfo(List<String> resOrder, JSONArray resArr, StackEnvironment stackEnvironment,
                                                   Set<String> vmList, Map<String, String> vmNetMap,
                                                   Map<String, String> vmNameMap,
                                                   Map<String, String> stackFlowStatusMap)
            throws StackException;

    void createCustomizeResource(CustomizeResourceInfo cri)throws StackException;
}
