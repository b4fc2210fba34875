package com.misator.ame.deployment.itfc.template.model.request;

import com.misator.ame.common.request.Request;

import java.util.List;

/**
 * Asks to check a service template without deploying it.
 */
public class AnalysisTemplateRequest extends Request {
    private static final long serialVersionUID = -3440035435633445180L;

    private String templateBody;

    /**
     * Whether the template body is compressed.
     */
    private boolean compress;

    /**
     * Ids of the VM templates the template may use.
     */
    private List<String> vmTemplateIDList;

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

    public List<String> getVmTemplateIDList() {
        return vmTemplateIDList;
    }

    public void setVmTemplateIDList(List<String> vmTemplateIDList) {
        this.vmTemplateIDList = vmTemplateIDList;
    }
}
