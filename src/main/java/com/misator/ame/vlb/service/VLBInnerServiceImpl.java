/*
 * Adapts load balancers to the generic stack-resource contract and adds VM IP binding on top of
 * the query operations inherited from VLBServiceImpl. Create and delete build a fresh
 * CreateVlbImpl or DeleteVlbImpl on each call. IP bind and unbind go to an IPBindListenerManager,
 * and bind-record queries go to VlbUtil and an IPBindInfoDBAccessor. Both helpers are created once
 * per service instance. Several lifecycle hooks do no work and return fixed values such as null,
 * zero or an empty map.
 */
package com.misator.ame.vlb.service;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.common.business.model.CustomizeResourceInfo;
import com.misator.ame.common.business.model.ResourceCreateInfo;
import com.misator.ame.common.business.model.ResourceUpdateParamsInfo;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.common.StackResAttribute;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;
import com.misator.ame.vlb.business.impl.CreateVlbImpl;
import com.misator.ame.vlb.business.impl.DeleteVlbImpl;
import com.misator.ame.vlb.business.impl.IPBindListenerManager;
import com.misator.ame.vlb.business.impl.utils.VlbUtil;
import com.misator.ame.vlb.itfc.IVLBInnerService;
import com.misator.ame.vlb.model.IpBindVlbInfo;
import com.misator.ame.vlb.model.NicBindVlbInfo;
import com.misator.ame.vlb.repository.IPBindInfoDBAccessor;
import com.misator.ame.vlb.repository.db.model.IPBindInfoBean;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;

/**
 * <p>描述: IVLBInnerService实现类</p>
 */

public class VLBInnerServiceImpl extends VLBServiceImpl implements IVLBInnerService {

    /**
     * This manager is separate from the one the parent class holds in its own private field, so
     * bind calls made here and describe calls inherited from the parent use different manager
     * instances.
     */
    private final IPBindListenerManager bindVlbManager;
    private final IPBindInfoDBAccessor dbAccessor;
    
    /**
     * Both helpers are built here with no arguments, so a service object is usable as soon as it
     * is constructed.
     */
    public VLBInnerServiceImpl() {
        bindVlbManager = new IPBindListenerManager();
        dbAccessor = new IPBindInfoDBAccessor();
    }

    @Override
    public void unBindIpFromVLB(String vmId, String vmNodeId, String userID) throws StackException {
        bindVlbManager.unBindIpFromVLB(vmId, vmNodeId, userID);
    }

    @Override
    public void bindIpToVLB(String vmId, String vmNodeId, String userId,
            List<NicBindVlbInfo> nicBindVLBList) throws StackException {
        bindVlbManager.bindIpToVLB(vmId, vmNodeId, userId, nicBindVLBList);
    }

    @Override
    public String getType() {
        // Fixed type key that identifies this resource handler as the load-balancer resource type.
        return "GM::Vlb";
    }

    /**
     * Has an empty body, so template validation for this type always passes without throwing.
     */
    @Override
    public void check(TemplateResource tRes, Map<String, TemplateResource> sources,
            StackEnvironment stackEnv) throws StackException {
        
    }

    /**
     * Only the exact, case-sensitive name VlbResourceID is accepted; any other name, including
     * null, gives false.
     */
    @Override
    public boolean containAttr(String refAttr) {
        if ("VlbResourceID".equals(refAttr))
            return true;
        return false;
    }

    @Override
    public String create(ResourceCreateInfo createInfo) throws StackException {
        return new CreateVlbImpl().create(createInfo);
    }

    /**
     * Returns the physical ID whatever attrName is, so a reference to VlbResourceID resolves to
     * the load balancer's physical ID.
     */
    @Override
    public String getAttr(String resourcePhyID, String attrName, StackEnvironment stackEnv)
            throws StackException {
        return resourcePhyID;
    }

    @Override
    public void delete(String resourcePhyID, StackEnvironment stackEnv, boolean forceDelete,
            boolean removeRelatedRes) throws StackException {
        new DeleteVlbImpl().delete(resourcePhyID, stackEnv, forceDelete);
    }

    @Override
    public void start(String resourcePhyID, StackEnvironment stackEnv) throws StackException {
        
    }

    @Override
    public void stop(String resourcePhyID, StackEnvironment stackEnv) throws StackException {
        
    }

    @Override
    public StackResAttribute describe(String resourcePhyID, StackEnvironment stackEnv)
            throws StackException {
        return null;
    }

    @Override
    public void updateResourceStatus(ResourceUpdateParamsInfo updateInfo) throws StackException {
        
    }
    
    @Override
    public int getCountsByResourceId(String resourceId) throws StackException {
        return 0;
    }
    
    @Override
    public List<StackResourceInfo> getResourceByKey(String stackId, String resourceId, String resourceKey)
            throws StackException {
        return null;
    }

    @Override
    public Map<String, VmResourceBean> getResourceAttrByPhyIdStackId(String resourcePhyId,
            String stackId) throws StackException {
        return null;
    }
    
    /**
     * Does no lookup and ignores stackID; it builds a record that carries only phyID, in the
     * second constructor slot, with every other field null.
     */
    @Override
    public StackResourceInfo selectByPhysicalID(String stackID, String phyID) {
        return new StackResourceInfo(null, phyID, null, null, null, null);
    }
    
    @Override
    public Map<String, Object> getResourceTopoInfo(List<String> resourceIDList,
            JSONArray connections, StackEnvironment stackEnv, Set<String> networkResKeyIdSet,
            Map<String, String> netResIdMap2NetResKey, Map<String, String> vmResKeyMap2NetResKey,
            Map<String, String> sgResKeyMap2NetResKey) throws StackException {
        // Returns a new empty mutable map, so this type adds no nodes or links to the topology.
        return new HashMap<String, Object>();
    }

    /**
     * <p>描述: 将ipbind信息转换为数据库bean对象</p>
     * @param vmId 虚拟机ID
     * @param infos 需要落库的ipbind信息
     * @param status 状态
     * @return 转换后的bean对象
     */
    @Override
    public List<IPBindInfoBean> convertIpBindToDbbean(String vmId, List<IpBindVlbInfo> infos,
            String status) {
        // Delegates to the static VlbUtil helper; the vmId and status passed here are applied to
        // the converted beans by that helper.
        return VlbUtil.convertIpBindToDbbean(vmId, infos, status);
    }

    @Override
    public List<IPBindInfoBean> batchSelectIpBindInfo(List<IPBindInfoBean> searchList) {
        // Queries with all the search beans in a single accessor call rather than one call per
        // bean.
        return dbAccessor.batchSelectIpBindInfo(searchList);
    }

    @Override
    public void createCustomizeResource(CustomizeResourceInfo createInfo)
            throws StackException {
        
    }
    
}
