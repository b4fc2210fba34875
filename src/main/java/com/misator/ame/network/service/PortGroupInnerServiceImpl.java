/*
 * Implements the inner port group resource service. It forwards check, create, delete, describe,
 * status update, key lookup and topology calls to a helper service object that is created anew on
 * each call, and it answers identifier, attribute and bookkeeping queries itself. Those direct
 * queries share one DAO that the constructor obtains from DaoFactory, and the logger is the only
 * other state. getAttr and selectByPhysicalID return null when the input or the record is absent,
 * and getCountsByResourceId returns 0 for a missing record. getRidById and createCustomizeResource
 * throw StackException with numeric codes instead, so callers must handle both styles.
 */
package com.misator.ame.network.service;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.common.business.model.CustomizeResourceInfo;
import com.misator.ame.common.business.model.ResourceCreateInfo;
import com.misator.ame.common.business.model.ResourceUpdateParamsInfo;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResAttribute;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;
import com.misator.ame.deployment.itfc.stack.model.types.ResourceStatus;
import com.misator.ame.network.business.impl.CheckPortGroupService;
import com.misator.ame.network.business.impl.CreatePortGroupService;
import com.misator.ame.network.business.impl.DeletePortGroupService;
import com.misator.ame.network.business.impl.DescribePortGroupService;
import com.misator.ame.network.business.impl.PortGroupCommonService;
import com.misator.ame.network.business.impl.UpdatePortGroupService;
import com.misator.ame.network.itfc.PortGroupInnerService;
import com.misator.ame.network.repository.PortGroupDBAccessor;
import com.misator.ame.network.repository.db.model.PortGroupBean;
import com.misator.ame.user.business.model.UserInfo;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * PortGroup资源的服务实现类。
 * 
 */
public class PortGroupInnerServiceImpl extends PortGroupCommonService implements PortGroupInnerService
{
    private final AppLogger LOGGER = AppLogger.getInstance(PortGroupInnerServiceImpl.class);

    /**
     * Fetched once in the constructor and used by the methods below that read or write port group
     * rows directly rather than through a helper service.
     */
    private PortGroupDBAccessor PORT_GROUP_DAO;

    public PortGroupInnerServiceImpl()
    {
        PORT_GROUP_DAO = (PortGroupDBAccessor)DaoFactory.getDaoObject(PortGroupDBAccessor.class);
    }

    @Override
    public String getType()
    {
        // Fixed type identifier that this implementation reports for its resources.
        return "GM::PortGroup";
    }

    @Override
    public void check(TemplateResource tRes, Map<String, TemplateResource> sources, StackEnvironment stackEnv)
            throws StackException
    {
        new CheckPortGroupService().check(tRes, sources, stackEnv);
    }

    @Override
    public boolean containAttr(String refAttr)
    {
        //PortGroup的属性
        if ("Name".equals(refAttr))
        {
            return true;
        }
        // Together with the Name check above, exactly four names are accepted: Name, Description,
        // NetworkID and Type. Any other name, including null, yields false because equals is
        // called on the literal.
        if ("Description".equals(refAttr) || "NetworkID".equals(refAttr)
                || "Type".equals(refAttr))
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    @Override
    public String create(ResourceCreateInfo createInfo) throws StackException
    {
        // The returned ID is read from createInfo after the helper returns, so it is whatever
        // createInfo holds once creation has run.
        new CreatePortGroupService().create(createInfo);

        return createInfo.getPhyID();
    }



    @Override
    public String getAttr(String resourcePhyID, String attrName, StackEnvironment stackEnv) throws StackException
    {
        // A missing environment is an error with code 5100003, but a missing physical ID below
        // only logs and yields null.
        if (null == stackEnv)
        {
            LOGGER.error("stackEnv is null!");
            throw new StackException(5100003);
        }

        if (null == resourcePhyID)
        {
            LOGGER.error("resourcePhyID is null!");
            return null;
        }

        // 校验userInfo
        UserInfo user = stackEnv.getUserInfo();
        // The user is validated before any record lookup is made.
        checkUserInfo(user);
        
        PortGroupBean portGroupBean = select(resourcePhyID);
        if(portGroupBean != null)
        {
            // NetworkID maps to portGroupId, Name and Description to the stored ones. Type passes
            // containAttr but returns null here.
            if("NetworkID".equals(attrName))
            {
                return portGroupBean.getPortGroupId();
            }
            else if("Name".equals(attrName))
            {
                return portGroupBean.getPortGroupName();
            }
            else if("Description".equals(attrName))
            {
                return portGroupBean.getDescription();
            }
            else
            {
                // An unrecognised attribute name logs the same message as a missing record, so the
                // log alone cannot tell the two cases apart.
                LOGGER.error("Can not get portGroupData, resourceId = {}",resourcePhyID);
                return null;
            }
        }
        else
        {
            LOGGER.error("Can not get portGroupData, resourceId = {}",resourcePhyID);
            return null;
        }
    }

    @Override
    public void delete(String resourcePhyID, StackEnvironment stackEnv, boolean forceDelete, boolean removeRelatedRes)
            throws StackException
    {
        new DeletePortGroupService().delete(resourcePhyID, stackEnv, forceDelete);
    }

    @Override
    public void start(String resourcePhyID, StackEnvironment stackEnv) throws StackException
    {
    }

    @Override
    public void stop(String resourcePhyID, StackEnvironment stackEnv) throws StackException
    {
    }

    @Override
    public StackResAttribute describe(String resourcePhyID, StackEnvironment stackEnv) throws StackException
    {
        return new DescribePortGroupService().describe(resourcePhyID, stackEnv);
    }

    @Override
    public void updateResourceStatus(ResourceUpdateParamsInfo updateInfo) throws StackException
    {
        new UpdatePortGroupService().updateResourceStatus(updateInfo);
    }

    @Override
    public List<StackResourceInfo> getResourceByKey(String stackId, String resourceId, String resourceKey)
            throws StackException
    {
        // Same lookup as the four-argument overload, with resourceName passed as null.
        return new DescribePortGroupService().getResourceByKey(stackId, resourceId, resourceKey, null);
    }

    @Override
    public List<StackResourceInfo> getResourceByKey(String stackId, String resourceId, String resourceKey,
            String resourceName) throws StackException
    {
        return new DescribePortGroupService().getResourceByKey(stackId, resourceId, resourceKey, resourceName);
    }

    @Override
    public int getCountsByResourceId(String resourceId) throws StackException
    {
        // StringUtils.isEmpty is true for both null and empty strings, so either one fails here
        // with code 5100003.
        if (StringUtils.isEmpty(resourceId))
        {
            LOGGER.error("getCountsByResourceId failed, invalid portgroupid : {}", resourceId);
            throw new StackException(5100003, "portgroupid is invalid.");
        }
        PortGroupBean pgb = null;
        try
        {
            pgb = PORT_GROUP_DAO.select(resourceId);
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("getCountsByResourceId failed, portgroupid:" + resourceId);
            // The database failure is logged with the ID and reported as code 5100007.
            throw new StackException(5100007, "getCountsByResourceId failed.");
        }
        if (null == pgb)
        {
            // The result is a presence flag rather than a count. Selecting by ID yields at most
            // one bean, so the answer is only ever 0 or 1.
            return 0;
        }
        // 存在返回1个
        return 1;

    }

    @Override
    public String getRidById(String resourceId) throws StackException
    {

        LOGGER.debug("[AME]getRidById: resourceId={}", resourceId);
        if (StringUtils.isEmpty(resourceId))
        {
            LOGGER.error("getPortGroupRid failed, invalid portgroupid : {}", resourceId);
            throw new StackException(5100003, "portgroupid is invalid.");
        }
        PortGroupBean pgb = null;
        try
        {
            pgb = PORT_GROUP_DAO.select(resourceId);
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("getCountsByResourceId failed, portgroupid:" + resourceId);
            throw new StackException(5100007, "getCountsByResourceId failed.");
        }
        // Unlike getAttr, a missing record is an error with code 5100003 rather than a null
        // result. An existing record returns its instance ID, which can still be null if that
        // field was never set.
        if (null == pgb)
        {
            LOGGER.error("getPortGroupRid failed, getPortGroupRid is null");
            throw new StackException(5100003, "getPortGroupRid is null.");
        }
        return pgb.getPortGroupInstanceId();
    }

    @Override
    public StackResourceInfo selectByPhysicalID(String stackID, String phyID)
    {
        // A null or empty value in either argument returns null without querying the DAO.
        if (StringHelper.isNullOrEmpty(stackID) || StringHelper.isNullOrEmpty(phyID))
        {
            LOGGER.error("stackID or phyID is null");
            return null;
        }
        else
        {
            return PORT_GROUP_DAO.selectByPhysicalID(stackID, phyID);
        }
    }

    @Override
    public Map<String, VmResourceBean> getResourceAttrByPhyIdStackId(String resourcePhyId, String stackId)
            throws StackException
    {
        return null;
    }

    @Override
    public Map<String, Object> getResourceTopoInfo(List<String> resourceID, JSONArray connections,
            StackEnvironment stackEnv, Set<String> networkResKeyIdSet,
            Map<String, String> netResIdMap2NetResKey, Map<String, String> vmResKeyMap2NetResKey,
            Map<String, String> sgResKeyMap2NetResKey) throws StackException
    {
        return new DescribePortGroupService().getResourceTopoInfo(resourceID, connections, stackEnv, networkResKeyIdSet,
                netResIdMap2NetResKey);
    }

    @Override
    public void createCustomizeResource(CustomizeResourceInfo createInfo) throws StackException
    {
        LOGGER.debug("Enter createCustomizeResource.{}", createInfo);
        // A null info object or an empty name is rejected with code 5100001. The name is the only
        // field checked, so other fields may be stored as null.
        if (createInfo != null && !StringHelper.isNullOrEmpty(createInfo.getName()))
        {
            // phyID becomes portGroupId, irmID becomes portGroupInstanceId, and the creation time
            // is stamped with the current UTC time.
            PortGroupBean portgroup = new PortGroupBean(createInfo.getPhyID(), createInfo.getIrmID(),
                    createInfo.getName(), createInfo.getResourceKey(), createInfo.getDescription(), DateTimeHelper.getCurrentUTCTime());
            // Status is set explicitly because the constructor leaves it null, and this method
            // only records the row.
            portgroup.setStatus(ResourceStatus.CREATE_COMPLETE.toString());
            int count = PORT_GROUP_DAO.insert(portgroup);
            // Exactly one affected row is required. For example, an insert that reports 0 rows is
            // logged with that count and then throws 5100003.
            if (count != 1)
            {
                LOGGER.error("insert portgroup error, return effect count is {}", count);
                throw new StackException(5100003);
            }
        }
        else
        {
            LOGGER.error("createCustomizeResource error. invalid CustomizeResourceInfo.{}", createInfo);
            throw new StackException(5100001, "invalid CustomizeResourceInfo");
        }
        LOGGER.debug("Leave createCustomizeResource");
    }

    @Override
    public List<Map<String, Object>> getPortgroupDBInfoByApp(String appID) throws StackException
    {
        LOGGER.debug("getPortgroupDBInfoByApp: appID={}", appID);
        // appID is passed to the DAO as given, with no null or empty check here.
        List<Map<String, Object>> retur = PORT_GROUP_DAO.getPGDBInfoByApp(appID);
        LOGGER.debug("getPortgroupDBInfoByApp: retur={}", retur);

        return retur;
    }

    @Override
    public void deletePortgroupDBInfoByApp(String appId) throws StackException
    {
        // Deletion is delegated directly; no validation or result check happens here.
        PORT_GROUP_DAO.deleteByAppId(appId);
    }

}
