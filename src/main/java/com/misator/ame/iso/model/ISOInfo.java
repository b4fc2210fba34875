/*
 * Serializable, mutable record of one repository ISO image, covering its numeric ID and name, file
 * details, creator, times, status, organization and publish type. Fields are filled through
 * setters, and toString joins them all into one bracketed line.
 */
package com.misator.ame.iso.model;

import java.io.Serializable;

/**
 * An ISO image of the repository, as stored in iso_repository and org_iso_relation.
 */
public class ISOInfo implements Serializable {

    private static final long serialVersionUID = -1092053005667951785L;

    /**
     * A primitive long, so an unset ID reads as 0, unlike fileSize, which can be null.
     */
    private long id;

    private String name;

    private String fileType;

    private String fileOsType;

    private String version;

    /**
     * Boxed Long, so an unknown size stays null rather than 0; unboxing a null value into a long
     * would throw NullPointerException.
     */
    private Long fileSize;

    private String filePath;

    private String creator;

    private String creatorName;

    /**
     * Times are kept as text; no format is parsed or checked here.
     */
    private String createTime;

    private String updateTime;

    /**
     * Status is free text; this class does not restrict its values.
     */
    private String status;

    private String description;

    /**
     * Organization ID as text, separate from the numeric ISO id.
     */
    private String orgID;

    /**
     * Publish type as text, stored without any check.
     */
    private String publishType;

    /**
     * Leaves id at 0 and every object field null.
     */
    public ISOInfo() {
    }

    /**
     * @param id the ISO ID, 0 for none
     * @param name the ISO name, or null
     */
    public ISOInfo(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    /**
     * Any long is accepted; there is no check against 0 or negative values.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileOsType() {
        return fileOsType;
    }

    public void setFileOsType(String fileOsType) {
        this.fileOsType = fileOsType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns null when no size was set.
     */
    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOrgID() {
        return orgID;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    public String getPublishType() {
        return publishType;
    }

    public void setPublishType(String publishType) {
        this.publishType = publishType;
    }

    @Override
    public String toString() {
        // Appends the fields in declaration order; null fields print as the word null, and id and
        // fileSize print as numbers, for example ISOInfo [id=7, name=null, ...].
        StringBuilder builder = new StringBuilder();
        builder.append("ISOInfo [id=").append(id);
        builder.append(", name=").append(name);
        builder.append(", fileType=").append(fileType);
        builder.append(", fileOsType=").append(fileOsType);
        builder.append(", version=").append(version);
        builder.append(", fileSize=").append(fileSize);
        builder.append(", filePath=").append(filePath);
        builder.append(", creator=").append(creator);
        builder.append(", creatorName=").append(creatorName);
        builder.append(", createTime=").append(createTime);
        builder.append(", updateTime=").append(updateTime);
        builder.append(", status=").append(status);
        builder.append(", description=").append(description);
        builder.append(", orgID=").append(orgID);
        builder.append(", publishType=").append(publishType);
        // Closes the bracket opened after the class name.
        builder.append("]");
        return builder.toString();
    }
}
