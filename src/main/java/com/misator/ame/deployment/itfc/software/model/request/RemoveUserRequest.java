package com.misator.ame.deployment.itfc.software.model.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.deployment.itfc.software.data.RemoveUserOrgInfo;

import java.util.List;

/**
 * Asks to hand the resources of the calling user over to other users, organization by
 * organization.
 */
public class RemoveUserRequest extends Request {
    private static final long serialVersionUID = 561702196741712983L;

    private List<RemoveUserOrgInfo> orgInfoList;

    public List<RemoveUserOrgInfo> getOrgInfoList() {
        return orgInfoList;
    }

    public void setOrgInfoList(List<RemoveUserOrgInfo> orgInfoList) {
        this.orgInfoList = orgInfoList;
    }
}
