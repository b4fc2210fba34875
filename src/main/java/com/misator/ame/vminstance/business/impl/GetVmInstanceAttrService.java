/*
 * Resolves one IP-address attribute of a VM resource: it finds the VM instance behind
 * resourcePhyID, derives a NIC name from the attribute name, and asks the VM adapter service for
 * that NIC's IP.
 */
package com.misator.ame.vminstance.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.request.Request;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.vmadapter.itfc.IVmAdapterInnerService;
import com.misator.ame.vmadapter.itfc.model.VmInstanceInfo;
import com.misator.ame.vmadapter.itfc.request.GetIpByNicNameRequest;
import com.misator.ame.vmadapter.itfc.response.GetIpByNicNameResponse;

import java.util.ArrayList;
import java.util.List;

import org.wcc.framework.log.AppLogger;

public class GetVmInstanceAttrService extends VmInstanceCommonService {
    private final AppLogger LOGGER = AppLogger.getInstance(GetVmInstanceAttrService.class);

    public String getAttr(String resourcePhyID, String attrName, StackEnvironment stackEnv) throws StackException {
        String strAttrValue = null;

        // A blank attribute name yields null without error, whereas a blank resource ID throws;
        // this check runs before the stack environment is validated.
        if (StringHelper.isNullOrEmpty(attrName)) {
            LOGGER.error("input parameter attrName() is null or empty.", attrName);
            return null;
        }

        if (StringHelper.isNullOrEmpty(resourcePhyID)) {
            LOGGER.error("input parameter resourcePhyID is null or empty.");
            throw new StackException(5100003, "resourcePhyID is null or empty.");
        }

        checkStackEnv(stackEnv);

        List<String> vmIdList = new ArrayList<>();
        vmIdList.add(resourcePhyID);
        // Only the first returned instance is used, and an empty or null result is reported as a
        // null value rather than an exception.
        List<VmInstanceInfo> instanceList = getVmInstanceInfo(vmIdList, stackEnv.getStackId(),
                stackEnv.getUserInfo().getUserID(), stackEnv.getUserInfo().getUserRole());
        if (instanceList == null || instanceList.isEmpty()) {
            LOGGER.error("describe vm status error, return list is null or empty");
            return null;
        }

        VmInstanceInfo info = instanceList.get(0);
        String vmInstanceID = info.getVmInstanceID();
        List<String> vmlist = new ArrayList<String>();
        vmlist.add(vmInstanceID);

        String nicName = null;
        // "PrivateIp" maps to the NIC named DefaultNic; other names need at least two dots, e.g.
        // "Nics.eth0.IP" gives "eth0" and "Nics.a.b.IP" gives "a.b", while "Nics.IP" has one dot
        // and returns null.
        if ("PrivateIp".equals(attrName)) {
            nicName = "DefaultNic";
        } else {
            // 网卡名位于属性名首尾两个'.'之间
            int iPos = attrName.indexOf('.');
            int iEndPos = attrName.lastIndexOf('.');
            if ((-1 == iPos) || (-1 == iEndPos) || (iPos == iEndPos)) {
                return null;
            }

            nicName = attrName.substring(iPos + 1, iEndPos);

        }

        Request simpleRequest = new Request(stackEnv.getUserInfo().getUserID(), stackEnv.getUserInfo().getUserRole());
        GetIpByNicNameRequest request =
                new GetIpByNicNameRequest(simpleRequest, stackEnv.getStackId(), nicName, vmlist);

        GetIpByNicNameResponse response = null;

        try {
            // Adapter exceptions become 5100003 without the cause, and a non-zero error code is
            // rethrown as-is; on success the returned IP, which may itself be null, is the
            // attribute value.
            response = InternalServiceFactory.newService(IVmAdapterInnerService.class).getIpByNicName(request);
        } catch (Exception e) {
            LOGGER.error("call IVmAdapter. getVmAdapterInst getIpByNicName error");
            throw new StackException(5100003, "call IVmAdapter getIpByNicName failed.");
        }

        if (null == response) {
            LOGGER.error("getIpByNicName failed.");
            throw new StackException(5100003, "getIpByNicName failed");
        }
        if (0 != response.getErrorCode()) {
            LOGGER.error("getIpByNicName failed.");
            throw new StackException(response.getErrorCode(), "getIpByNicName failed");
        }

        strAttrValue = response.getIp();
        return strAttrValue;
    }

}
