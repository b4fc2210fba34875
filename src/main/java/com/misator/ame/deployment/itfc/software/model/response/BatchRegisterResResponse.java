package com.misator.ame.deployment.itfc.software.model.response;

import com.misator.ame.common.response.Response;

/**
 * Answers a batch registration of sub-files. It carries only the result.
 */
public class BatchRegisterResResponse extends Response {
    private static final long serialVersionUID = 9044750698955993399L;
}
