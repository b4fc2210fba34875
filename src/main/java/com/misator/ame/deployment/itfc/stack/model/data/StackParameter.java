/*
 * Holds one template parameter: its key, the value it was given, its type and a description. Key
 * and value are set only through the three-argument constructor and can only be read afterwards,
 * while type and description also have setters.
 */
package com.misator.ame.deployment.itfc.stack.model.data;

import java.io.Serializable;

/**
 * A parameter of an application's template and the value it was given.
 */
public class StackParameter implements Serializable {
    private static final long serialVersionUID = 200239003268709726L;

    private String parameterKey;

    private String parameterValue;

    private String parameterType;

    private String description;

    public StackParameter() {
    }

    /**
     * This constructor leaves parameterType null, so setParameterType must be called when the type
     * is known.
     */
    public StackParameter(String parameterKey, String parameterValue, String description) {
        this.parameterKey = parameterKey;
        this.parameterValue = parameterValue;
        this.description = description;
    }

    public String getParameterKey() {
        return parameterKey;
    }

    public String getParameterValue() {
        return parameterValue;
    }

    public String getParameterType() {
        return parameterType;
    }

    public void setParameterType(String parameterType) {
        this.parameterType = parameterType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
