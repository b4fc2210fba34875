/*
 * Names one object a log entry refers to by id, name and type; the fields are set only through the
 * constructor and read through getters.
 */
package com.misator.ame.deployment.itfc.stack.model.data;

import com.misator.ame.deployment.itfc.stack.model.types.AppObjectType;

import java.io.Serializable;

/**
 * An object an application log entry is about.
 */
public class AppObjectInfo implements Serializable {
    private static final long serialVersionUID = 62919473042450156L;

    private String objectID;

    private String objectName;

    private AppObjectType type;

    /**
     * Leaves all three fields null, and since there are no setters they stay null.
     */
    public AppObjectInfo() {
    }

    public AppObjectInfo(String objectID, String objectName, AppObjectType type) {
        this.objectID = objectID;
        this.objectName = objectName;
        this.type = type;
    }

    public String getObjectID() {
        return objectID;
    }

    public String getObjectName() {
        return objectName;
    }

    public AppObjectType getType() {
        return type;
    }
}
