/*
 * Describes an application's topology as a template body, whether that body is compressed, its VM
 * counts by state, and its users and network IDs. The three-argument constructor sets the
 * inherited result code and the body, and it pulls the four counts out of a map by fixed keys. The
 * remaining fields, compress, users, vdcId, vpcId and appType, are set only through setters.
 */
package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;

import java.util.List;
import java.util.Map;

/**
 * Topology (template body) of an application, the number of its VMs in each state and its users.
 */
public class DescribeApplicationTopoResourcesResponse extends CheckResponse {
    private static final long serialVersionUID = 194473007558438904L;

    private String templateBody;

    /**
     * Defaults to false, so the body is reported as uncompressed unless setCompress(true) is
     * called.
     */
    private boolean compress;

    /**
     * The counts are Integer rather than int, so a count missing from the map stays null instead
     * of becoming 0.
     */
    private Integer totalVms;

    private Integer runningVms;

    private Integer stoppedVms;

    private Integer resumingVms;

    private List<String> users;

    private String vdcId;

    private String vpcId;

    private String appType;

    public DescribeApplicationTopoResourcesResponse() {
    }

    /**
     * The VM counts are read from vmStatusNum by the names of the properties they go to
     * ("totalVms", "runningVms", "stoppedVms", "resumingVms"); without it they stay unset.
     */
    public DescribeApplicationTopoResourcesResponse(String resCode, String templateBody,
            Map<String, Integer> vmStatusNum) {
        setResCode(resCode);
        this.templateBody = templateBody;
        // A null map leaves all four counts null. A map missing some keys leaves only those counts
        // null; for example, {totalVms=5, runningVms=3} leaves stoppedVms and resumingVms null.
        if (null != vmStatusNum) {
            this.totalVms = vmStatusNum.get("totalVms");
            this.runningVms = vmStatusNum.get("runningVms");
            this.stoppedVms = vmStatusNum.get("stoppedVms");
            this.resumingVms = vmStatusNum.get("resumingVms");
        }
    }

    public String getTemplateBody() {
        return templateBody;
    }

    public void setTemplateBody(String templateBody) {
        this.templateBody = templateBody;
    }

    public boolean getCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public Integer getTotalVms() {
        return totalVms;
    }

    public void setTotalVms(Integer totalVms) {
        this.totalVms = totalVms;
    }

    public Integer getRunningVms() {
        return runningVms;
    }

    public void setRunningVms(Integer runningVms) {
        this.runningVms = runningVms;
    }

    public Integer getStoppedVms() {
        return stoppedVms;
    }

    public void setStoppedVms(Integer stoppedVms) {
        this.stoppedVms = stoppedVms;
    }

    public Integer getResumingVms() {
        return resumingVms;
    }

    public void setResumingVms(Integer resumingVms) {
        this.resumingVms = resumingVms;
    }

    /**
     * users, vdcId, vpcId and appType have setters but no getters in this class.
     */
    public void setUsers(List<String> users) {
        this.users = users;
    }

    public void setVdcId(String vdcId) {
        this.vdcId = vdcId;
    }

    public void setVpcId(String vpcId) {
        this.vpcId = vpcId;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }
}
