/*
 * Records a network resource that points at an existing IRM organization network. create validates
 * the input, builds a PortGroupBean from the Properties node, inserts it with status
 * CREATE_COMPLETE, checks that the NetworkID parses as a long and that IRM returns a network for
 * it, and then sets the resource status to CREATE_COMPLETE through UpdatePortGroupService. The row
 * is written before the IRM check, so when the check throws, the inserted row remains and the
 * final status update is not reached. Every failure is raised as a StackException with a numeric
 * code.
 */
package com.misator.ame.network.business.impl;

import com.misator.ame.common.business.model.ResourceCreateInfo;
import com.misator.ame.common.business.model.ResourceUpdateParamsInfo;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.network.business.constants.ParaDefinition;
import com.misator.ame.network.repository.db.model.PortGroupBean;
import com.misator.extern.irm.rpool.orgnetwork.model.OrgNetwork;
import com.misator.extern.irm.rpool.orgnetwork.service.NetworkServiceOrgNetwork;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;

/**
 * 网络模块创建资源
 */
public class CreatePortGroupService extends PortGroupCommonService {
    private AppLogger LOGGER = AppLogger.getInstance(CreatePortGroupService.class);

    /**
     * 创建资源
     *
     * @param createInfo 网络信息
     * @throws StackException 参数错误
     */
    public void create(ResourceCreateInfo createInfo) throws StackException {
        LOGGER.debug("Enter create port group, createInfo : {}", createInfo);
        // A null or failing request is rejected with 5100001 before anything is written.
        if (createInfo == null || !createInfo.check()) {
            LOGGER.error("create portgroup error, parameter is invaliabe");
            throw new StackException(5100001, "request parameter is invaliabe");
        }

        // The current UTC time string becomes the bean's creation time.
        PortGroupBean portGroupBean = getPortGroupData(createInfo, DateTimeHelper.getCurrentUTCTime());

        // No network is created here. It already exists in IRM, so the row is stored as complete
        // straight away; it is stored before the check, so that a failed check can mark it failed.
        portGroupBean.setStatus(StackResourceStatus.CREATE_COMPLETE.toString());
        insert(portGroupBean);
        // 检查网络ID在IRM中是否存在，不存在则抛出异常
        checkPortGroupID(portGroupBean);

        // The status update is keyed on the resource's phyID, which is the same value passed first
        // to the PortGroupBean constructor.
        new UpdatePortGroupService().updateResourceStatus(
                new ResourceUpdateParamsInfo(createInfo.getPhyID(), StackResourceStatus.CREATE_COMPLETE.toString(),
                        0, null, false));
        LOGGER.info("Leave create port group");
    }

    /**
     * 解析信息
     *
     * @param info        网络信息
     * @param createdTime 创建时间
     * @return PortGroupBean
     * @throws StackException 参数异常
     */
    private PortGroupBean getPortGroupData(ResourceCreateInfo info, String createdTime) throws StackException {
        JSONObject properties = info.getProperties();
        JSONObject props = properties.getJSONObject(ParaDefinition.PROPERTIES);
        if (props == null) {
            LOGGER.error("PorGroup's properties  body is null!");
            throw new StackException(5101010);
        }
        LOGGER.info("properties body is {}.", props);

        String portGroupName = null;
        try {
            // A missing Name node is converted from JSONException into StackException 5100001, so
            // callers only see StackException.
            portGroupName = props.getString(ParaDefinition.NAME);
        }
        catch (JSONException e) {
            LOGGER.error("Missing name node of PortGroup!");
            throw new StackException(5100001, "Missing name node of PortGroup", e);
        }

        String description = props.optString(ParaDefinition.DESCRIPTION);
        // optString gives "" when NetworkID is absent; that empty string later fails the long
        // conversion in checkPortGroupID with 5100003.
        String portGroupInstanceId = props.optString(ParaDefinition.PORT_GROUP_ID);

        String phyID = info.getPhyID();
        String resourceKey = info.getResourceKey();

        PortGroupBean portGroupBean =
                new PortGroupBean(phyID, portGroupInstanceId, portGroupName, resourceKey, description, createdTime);

        return portGroupBean;
    }

    /**
     * 校验端口组ID对应的网络在IRM中是否存在，不存在则抛出异常。
     *
     * @param portGroupBean portGroupBean
     * @return boolean
     * @throws StackException ErrorCode
     */
    private boolean checkPortGroupID(PortGroupBean portGroupBean) throws StackException {
        long groupID = 0;

        // 1 对用户输入的ID进行类型转换
        try {
            // For example "12" becomes 12, while "", "abc" or a value beyond the long range throws
            // NumberFormatException and is reported as 5100003.
            groupID = Long.valueOf(portGroupBean.getPortGroupInstanceId());
        }
        catch (NumberFormatException e) {
            LOGGER.error("format string to long error", e);
            throw new StackException(5100003, "format string to long error", e);
        }

        // The IRM service proxy is looked up on each call rather than held in a field.
        NetworkServiceOrgNetwork ps = (NetworkServiceOrgNetwork) ServiceProxyFactory
                .lookup(NetworkServiceOrgNetwork.class);

        // 2 从IRM查找网络资源
        OrgNetwork orgNetwork = null;
        try {
            // Any exception from IRM becomes 5100003; ResourceOperationException is caught first
            // only so that its own code can be logged.
            orgNetwork = ps.getOrgNetworkByID(groupID);
        }
        catch (ResourceOperationException e) {
            LOGGER.error("Call IRM  createPortGroup fail({}), portGroupName={}, portgroupInstanceId={}",
                    new Object[] {e.getCode(), portGroupBean.getPortGroupName(),
                        portGroupBean.getPortGroupInstanceId()});
            throw new StackException(5100003, "Call portGroupBean.createPortGroup error", e);
        }
        catch (Exception e) {
            LOGGER.error("Call IRM  createPortGroup fail! name = " + portGroupBean.getPortGroupName(), e);
            throw new StackException(5100003, "Call portGroupBean.createPortGroup error", e);
        }

        // A null result means IRM has no network with this id, reported as 5102809 with the port
        // group name as message argument.
        if (orgNetwork == null) {
            LOGGER.error("call PortGroupService.getPortGroups failed");
            throw new StackException(5102809,
                    new String[] {portGroupBean.getPortGroupName()}, "call PortGroupService.getPortGroups failed");
        }
        // The method either returns true or throws, so create does not use the value.
        return true;

    }

    /**
     * 插入下级资源信息
     *
     * @param portGroupBean PortGroupBean
     * @throws StackException 库操作失败
     */
    private void insert(PortGroupBean portGroupBean) throws StackException {
        try {
            // A database failure is rethrown as 5100003 after logging the port group id and name.
            PORT_GROUP_DAO.insert(portGroupBean);
        }
        catch (DBOperatorException e) {
            LOGGER.error("Insert port group failed, portGroupId = " + portGroupBean.getPortGroupId() + ", "
                    + "portGroupName = " + portGroupBean.getPortGroupName(), e);
            throw new StackException(5100003, "Insert port group failed", e);
        }
    }
}
