/*
 * Returns a stack's template body, a flag saying whether that body is compressed, and VM counts by
 * state, all on top of the inherited response fields. Every field is set by its own setter; there
 * is no constructor that fills them together.
 */
package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.common.response.Response;

/**
 * Template body (topology) of a stack, compressed or not, and the number of its VMs in each state.
 */
public class GetStackTemplateBodyResponse extends Response {
    private static final long serialVersionUID = 647692723751538674L;

    private String templateBody;

    /**
     * False by default, so the body is reported as uncompressed unless setCompress(true) is
     * called.
     */
    private boolean compress;

    /**
     * Integer rather than int, so an unset count stays null and can be told apart from a count of
     * 0.
     */
    private Integer totalVms;

    private Integer runningVms;

    private Integer stoppedVms;

    private Integer resumingVms;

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
}
