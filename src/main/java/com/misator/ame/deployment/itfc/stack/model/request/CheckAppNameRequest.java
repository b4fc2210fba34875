package com.misator.ame.deployment.itfc.stack.model.request;

import java.io.Serializable;

/**
 * Asks whether an application name is still free.
 */
public class CheckAppNameRequest implements Serializable {
    private static final long serialVersionUID = -456137893798737613L;

    private String appName;

    public String getAppName() {
        return appName;
    }
}
