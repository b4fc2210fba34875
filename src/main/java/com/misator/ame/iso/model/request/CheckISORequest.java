package com.misator.ame.iso.model.request;

import java.io.Serializable;

/**
 * Request to check that an ISO name is not used yet.
 */
public class CheckISORequest implements Serializable {

    private static final long serialVersionUID = 3896532953524710671L;

    private String name;

    public CheckISORequest() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
