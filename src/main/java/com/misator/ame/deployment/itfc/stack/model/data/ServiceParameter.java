package com.misator.ame.deployment.itfc.stack.model.data;

import java.io.Serializable;

/**
 * A parameter given for a service template when an application is created.
 */
public class ServiceParameter implements Serializable {
    private static final long serialVersionUID = -753612839271905089L;

    public ServiceParameter() {
    }

    public String parameterName;

    public String parameterValue;

    public String parameterType;
}
