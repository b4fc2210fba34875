/*
 * Serializable data holder for one disk of a VM template: a numeric disk id, the owning template
 * id as a string, a size and a flag read through isIssimplify. The getters and setters only store
 * and return values; nothing is validated or derived.
 */
package com.misator.ame.vmtemplate.repository.db.model;

import java.io.Serializable;

/**
 * VM
 * 磁盘模型
 * 
 */
public class VMTemplateDiskBean implements Serializable {

	private static final long serialVersionUID = 6427301799598321821L;

	/**
	 * 磁盘ID
	 */
	private long diskId;

	/**
	 * VM模板ID
	 */
	private String vmTemplateId;

	/**
	 * 磁盘大小
	 */
	private long diskSize;
	
	/**
	 * 是否精简
	 */
	public boolean issimplify;

	public long getDiskId() {
		return diskId;
	}

	public void setDiskId(long diskId) {
		this.diskId = diskId;
	}

	public String getVmTemplateId() {
		return vmTemplateId;
	}

	public void setVmTemplateId(String vmTemplateId) {
		this.vmTemplateId = vmTemplateId;
	}

	public long getDiskSize() {
		return diskSize;
	}

	public void setDiskSize(long diskSize) {
		this.diskSize = diskSize;
	}

	public boolean isIssimplify() {
		return issimplify;
	}

	public void setIssimplify(boolean issimplify) {
		this.issimplify = issimplify;
	}
	
	
}
