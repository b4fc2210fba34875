/*
 * Holds one software package as four strings, set and read through plain accessors with no checks,
 * so any field may be null or empty.
 */
package com.misator.ame.deployment.itfc.software.data;

import java.io.Serializable;

/**
 * A registered software package: id, name, type and where its file is.
 */
public class SoftwareInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies compatible across recompiles as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 4543275513612718363L;

    private String id;

    private String name;

    private String type;

    private String path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
