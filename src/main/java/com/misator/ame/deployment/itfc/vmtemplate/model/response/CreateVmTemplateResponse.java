package com.misator.ame.deployment.itfc.vmtemplate.model.response;

import com.misator.ame.common.response.Response;

/**
 * Answers a VM template creation. It carries only the result.
 */
public class CreateVmTemplateResponse extends Response {
    private static final long serialVersionUID = 4055144427264289813L;
}
