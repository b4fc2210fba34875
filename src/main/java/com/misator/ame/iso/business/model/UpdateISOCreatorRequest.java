/*
 * Carries an ISO id and a replacement user name; check() reports whether both are present before
 * the creator update goes ahead.
 */
package com.misator.ame.iso.business.model;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * 更新ISO镜像创建者的请求模型
 * 
 */
public class UpdateISOCreatorRequest implements Serializable {

    private static final long serialVersionUID = 2807359695854981992L;
    
    private Long isoId;
    
    private String newUser;

    public Long getIsoId() {
        return isoId;
    }

    public void setIsoId(Long isoId) {
        this.isoId = isoId;
    }

    public String getNewUser() {
        return newUser;
    }

    public void setNewUser(String newUser) {
        this.newUser = newUser;
    }
    
    /**
     * This is true only when isoId is non-null and newUser is non-empty. StringUtils.isEmpty
     * rejects null and "", but " " passes.
     */
    public boolean check() {
    	if(isoId != null && !StringUtils.isEmpty(newUser)) {
    		return true;
    	}
    	return false;
    }

	/**
	 * This prints both fields, so a null value appears as the text "null".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("UpdateISOCreatorRequest [isoId=");
		builder.append(isoId);
		builder.append(", newUser=");
		builder.append(newUser);
		builder.append("]");
		return builder.toString();
	}
    
}
