/*
 * Carries one template output as three strings: a key, its value and a description. With no
 * setters, these are fixed at construction, and the no-argument constructor leaves all three null.
 */
package com.misator.ame.deployment.itfc.stack.model.data;

import java.io.Serializable;

/**
 * An output of an application's template.
 */
public class OutputInfo implements Serializable {
    private static final long serialVersionUID = 387780231534911398L;

    private String description;

    private String outputKey;

    private String outputValue;

    public OutputInfo() {
    }

    /**
     * The argument order is description first, then key, then value. All three are strings, so
     * swapping them still compiles.
     */
    public OutputInfo(String description, String outputKey, String outputValue) {
        this.description = description;
        this.outputKey = outputKey;
        this.outputValue = outputValue;
    }

    public String getDescription() {
        return description;
    }

    public String getOutputKey() {
        return outputKey;
    }

    public String getOutputValue() {
        return outputValue;
    }
}
