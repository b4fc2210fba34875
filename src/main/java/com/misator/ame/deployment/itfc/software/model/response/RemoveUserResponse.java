package com.misator.ame.deployment.itfc.software.model.response;

import com.misator.ame.common.response.Response;

/**
 * Answers the removal of a user from the resources. It carries only the result.
 */
public class RemoveUserResponse extends Response {
    private static final long serialVersionUID = -525972885208290238L;
}
