/*
 * Serializable data holder for one network card of a VM template. It links the card to its
 * template by a string id and carries a name, a port group name, a private IP and a flag marking
 * the main card. The accessors only store and return values, so id format, IP format and how many
 * cards of a template carry the main flag are not checked here.
 */
package com.misator.ame.vmtemplate.repository.db.model;

import java.io.Serializable;

/**
 * VM模板网卡模型
 * 
 */
public class VMTemplateNicBean implements Serializable {

	private static final long serialVersionUID = 5216462486799729753L;

	/**
	 * 网卡ID
	 */
	private long nicId;

	/**
	 * VM模板ID
	 */
	private String vmTemplateId;

	/**
	 * 网卡名
	 */
	private String nicName;

	/**
	 * 端口组名
	 */
	private String portGroupName;

	/**
	 * 内网IP
	 */
	private String privateIp;

	/**
	 * 是否为主网卡
	 */
	private boolean mainNicFlg;

	public long getNicId() {
		return nicId;
	}

	public void setNicId(long nicId) {
		this.nicId = nicId;
	}

	public String getVmTemplateId() {
		return vmTemplateId;
	}

	public void setVmTemplateId(String vmTemplateId) {
		this.vmTemplateId = vmTemplateId;
	}

	public String getNicName() {
		return nicName;
	}

	public void setNicName(String nicName) {
		this.nicName = nicName;
	}

	public String getPortGroupName() {
		return portGroupName;
	}

	public void setPortGroupName(String portGroupName) {
		this.portGroupName = portGroupName;
	}

	public String getPrivateIp() {
		return privateIp;
	}

	public void setPrivateIp(String privateIp) {
		this.privateIp = privateIp;
	}

	public boolean isMainNicFlg() {
		return mainNicFlg;
	}

	public void setMainNicFlg(boolean mainNicFlg) {
		this.mainNicFlg = mainNicFlg;
	}

}
