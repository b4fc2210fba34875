/*
 * Validates a network resource from a service template during preparation, before anything is
 * created. check reads the resource's properties, rejects an invalid name or a description outside
 * the bounds given to StringHelper.isOutOfBound, and, when a NetworkID is present, appends a
 * request carrying only that id to the stack environment's port group list. Without a NetworkID
 * nothing is recorded, which marks the network as one to be newly built. Every rejection is thrown
 * as a StackException with a numeric code.
 */
package com.misator.ame.network.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.JsonHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.network.business.constants.ParaDefinition;
import com.misator.ame.user.business.model.UserInfo;
import com.misator.extern.irm.rpool.portgroup.model.request.CreatePortGroupRequest;
import com.huawei.goku.driver.virtualres.business.portgroup.model.PortGroup;

import java.util.ArrayList;
import java.util.Map;

import net.sf.json.JSONObject;

import org.wcc.framework.log.AppLogger;

/**
 * IE侧准备阶段网络处理模块
 *
 */
public class CheckPortGroupService extends PortGroupCommonService {
    private AppLogger LOGGER = AppLogger.getInstance(CheckPortGroupService.class);

    /**
     * 校验模板中的网络定义，指定了网络ID时记录到业务实例上下文
     *
     * @param tRes     云服务模板
     * @param sources  模板资源集合
     * @param stackEnv 业务实例上下文
     * @throws StackException 参数错误
     */
    public void check(TemplateResource tRes, Map<String, TemplateResource> sources,
            StackEnvironment stackEnv) throws StackException {
        LOGGER.debug("Enter check portGroup");
        if (stackEnv == null) {
            LOGGER.error("stackEnv is null");
            throw new StackException(5100003);
        }
        UserInfo user = stackEnv.getUserInfo();
        // The user check runs before any template property is read, so a bad user fails even when
        // the template is also invalid.
        checkUserInfo(user);
        //本函数只对专属网络定义做校验
        JSONObject propertiesValue = JsonHelper.checkPropertitiesValid(tRes);
        if (null == propertiesValue) {
            LOGGER.error("scalinggroup's propertiesValue is invalid : {}", tRes);
            throw new StackException(5100002,
                    "scalinggroup's propertiesValue is invalid. ");
        }
        LOGGER.info("Get check , propertiesValue is : {}", propertiesValue);
        // net.sf.json getString throws a JSONException when Name is absent, so that case surfaces
        // as that exception and not as the 5101225 StackException below.
        String networkName = propertiesValue.getString(ParaDefinition.NAME);
        if (!StringHelper.isNameValid(networkName)) {
            LOGGER.error("Organization network's name is invalid");
            throw new StackException(5101225, new String[] {networkName},
                    "Organization network name is invalid");
        }

        // optString returns an empty string when Description is absent, so a missing description
        // is checked as "".
        String description = propertiesValue.optString(ParaDefinition.DESCRIPTION);
        if (StringHelper.isOutOfBound(description, 0, 1024)) {
            LOGGER.error("Organization network's description is invalid");
            throw new StackException(5101226, new String[] {networkName},
                    "Organization network's description is invalid");
        }

        String portGroupID = propertiesValue.optString(ParaDefinition.PORT_GROUP_ID);
        // Both a missing key and an empty value land here, since optString yields "" for an absent
        // key.
        if (StringHelper.isNullOrEmpty(portGroupID)) {
            //这种情况表示需要新建专属网络
            LOGGER.debug("Leave check portGroup");
            return;
        }

        //这种情况表示会使用原有网络
        if (null == stackEnv.getPortGroupList()) {
            stackEnv.setPortGroupList(new ArrayList<CreatePortGroupRequest>());
        }

        // Only the id is set on the PortGroup; the name and description validated above are not
        // copied into the request.
        CreatePortGroupRequest req = new CreatePortGroupRequest();
        PortGroup portGroup = new PortGroup();
        portGroup.setId(portGroupID);
        req.setPortGroup(portGroup);

        stackEnv.getPortGroupList().add(req);
        LOGGER.debug("Leave check portGroup， portGroupID : {}", portGroupID);
    }

}
