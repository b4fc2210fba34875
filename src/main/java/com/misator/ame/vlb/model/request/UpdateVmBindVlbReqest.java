/*
 * Carries one VM's binding change for an application: the IP-to-listener entries to bind and those
 * to remove, each an IpBindVlbInfo, plus the VM's visible ID and a task ID. check() accepts the
 * request only when both the application ID and the VM ID are non-empty; the two lists, the
 * visible ID and the task ID are not checked. toString appends the inherited Request's toString,
 * so logs show that state as well.
 */
package com.misator.ame.vlb.model.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.vlb.model.IpBindVlbInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Request to replace the load balancer listeners a VM of an application is bound to.
 */
public class UpdateVmBindVlbReqest extends Request {

    private static final long serialVersionUID = 8636942009408190175L;

    private String appId;

    private String vmId;

    private String vmVisibleId;

    private List<IpBindVlbInfo> bindVlbList;

    private List<IpBindVlbInfo> delVlbList;

    /**
     * A boxed Long, so it stays null until set, and toString then prints null.
     */
    private Long taskId;

    public UpdateVmBindVlbReqest() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVmId() {
        return vmId;
    }

    public void setVmId(String vmId) {
        this.vmId = vmId;
    }

    public String getVmVisibleId() {
        return vmVisibleId;
    }

    public void setVmVisibleId(String vmVisibleId) {
        this.vmVisibleId = vmVisibleId;
    }

    public List<IpBindVlbInfo> getBindVlbList() {
        return bindVlbList;
    }

    public void setBindVlbList(List<IpBindVlbInfo> bindVlbList) {
        this.bindVlbList = bindVlbList;
    }

    public List<IpBindVlbInfo> getDelVlbList() {
        return delVlbList;
    }

    public void setDelVlbList(List<IpBindVlbInfo> delVlbList) {
        this.delVlbList = delVlbList;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    /**
     * The application ID and the VM ID must be given.
     *
     * @return true when the request is valid
     */
    public boolean check() {
        // StringUtils.isEmpty counts null and "" as empty but treats "  " as present. For example,
        // appId "a1" with vmId null gives false, while appId "a1" with vmId " " gives true.
        return !StringUtils.isEmpty(appId) && !StringUtils.isEmpty(vmId);
    }

    @Override
    public String toString() {
        return "UpdateVmBindVlbReqest [appId=" + appId + ", vmId=" + vmId + ", vmVisibleId=" + vmVisibleId
                + ", bindVlbList=" + bindVlbList + ", delVlbList=" + delVlbList + ", taskId=" + taskId + ", "
                + super.toString() + "]";
    }
}
