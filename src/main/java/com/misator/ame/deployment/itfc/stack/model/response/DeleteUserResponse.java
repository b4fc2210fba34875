package com.misator.ame.deployment.itfc.stack.model.response;

import java.io.Serializable;

/**
 * Answer to deleting what a user holds; it carries nothing.
 */
public class DeleteUserResponse implements Serializable {
    private static final long serialVersionUID = 616436813424426838L;
}
