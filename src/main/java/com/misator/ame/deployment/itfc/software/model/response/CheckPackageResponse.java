package com.misator.ame.deployment.itfc.software.model.response;

import com.misator.ame.common.response.Response;

/**
 * Answers whether one more software package may be registered. It carries only the result.
 */
public class CheckPackageResponse extends Response {
    private static final long serialVersionUID = -4534106861306138324L;
}
