package com.misator.ame.deployment.itfc.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A registered resource such as a software package: what the software table and its attributes
 * hold, with the sub-resources (for example script files) grouped by type.
 */
public class Resource implements Serializable {
    private static final long serialVersionUID = 3225920010240994032L;

    private String id;

    private String name;

    private String type;

    private String description;

    /**
     * Location of the file; the table keeps only its file name.
     */
    private String path;

    /**
     * Owner of the resource.
     */
    private String userID;

    private String createTime;

    /**
     * Id of the parent resource, null or empty for a top-level one.
     */
    private String parentid;

    /**
     * Status of the software record, "Normal" or "Abnormal".
     */
    private String resourceStatus;

    /**
     * Status of the stored file, "Normal" or "Abnormal".
     */
    private String status;

    private List<ResourceAttribute> attributes;

    private Map<String, List<Resource>> subResources;

    public Resource() {
    }

    public Resource(String name, String type, String id, String description) {
        this.name = name;
        this.type = type;
        this.id = id;
        this.description = description;
    }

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

    public String getDescription() {
        return description;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getResourceStatus() {
        return resourceStatus;
    }

    public void setResourceStatus(String resourceStatus) {
        this.resourceStatus = resourceStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<ResourceAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<ResourceAttribute> attributes) {
        this.attributes = attributes;
    }

    public Map<String, List<Resource>> getSubResources() {
        return subResources;
    }

    public void setSubResources(Map<String, List<Resource>> subResources) {
        this.subResources = subResources;
    }
}
