package com.misator.ame.deployment.itfc.vmtemplate.service;

import com.misator.ame.deployment.itfc.vmtemplate.model.request.CreateVmTemplateRequest;
import com.misator.ame.deployment.itfc.vmtemplate.model.response.CreateVmTemplateResponse;

/**
 * VM template service: creates the VM template resource of a stack.
 */
public interface IVmTemplateService {
    CreateVmTemplateResponse createVmTemplate(CreateVmTemplateRequest request);
}
