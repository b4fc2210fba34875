/*
 * Serializable holder for one scaling group's settings and state, with a getter and setter per
 * field. Every accessor is synchronized on the instance, so a single read or write never overlaps
 * another accessor call on the same bean. A sequence of calls, such as reading minsize and then
 * maxsize, is not atomic as a whole.
 */
package com.misator.ame.scalinggroup.repository.db.model;

import java.io.Serializable;

public class ScalingGroupBean implements Serializable {
    /**
     * Fixed so that serialized beans stay readable while the class's field set stays compatible.
     */
    private static final long serialVersionUID = 8883185669589403271L;
    private String groupid;
    private String groupname;
    /**
     * Sizes are held as int, while desirecapacity and cooldown are held as strings and are passed
     * through unparsed.
     */
    private int maxsize;
    private int minsize;
    private String status;
    private String desirecapacity;
    private String cooldown;
    private String createtime;
    private String description;

    public synchronized String getGroupid() {
        return groupid;
    }

    public synchronized void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public synchronized String getGroupname() {
        return groupname;
    }

    public synchronized void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public synchronized int getMaxsize() {
        return maxsize;
    }

    public synchronized void setMaxsize(int maxsize) {
        this.maxsize = maxsize;
    }

    public synchronized int getMinsize() {
        return minsize;
    }

    public synchronized void setMinsize(int minsize) {
        this.minsize = minsize;
    }

    public synchronized String getStatus() {
        return status;
    }

    public synchronized void setStatus(String status) {
        this.status = status;
    }

    public synchronized String getDesirecapacity() {
        return desirecapacity;
    }

    public synchronized void setDesirecapacity(String desirecapacity) {
        this.desirecapacity = desirecapacity;
    }

    public synchronized String getCooldown() {
        return cooldown;
    }

    public synchronized void setCooldown(String cooldown) {
        this.cooldown = cooldown;
    }

    public synchronized String getCreatetime() {
        return createtime;
    }

    public synchronized void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public synchronized String getDescription() {
        return description;
    }

    public synchronized void setDescription(String description) {
        this.description = description;
    }

}
