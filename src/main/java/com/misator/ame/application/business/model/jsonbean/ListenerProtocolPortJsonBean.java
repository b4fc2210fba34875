/*
 * Holds one listener mapping for a load balancer: a front-end protocol and port paired with a
 * back-end protocol and port, all kept as plain strings with no checks on their values.
 * VlbJsonBean.toJson reads the four getters to build each entry of its Protocols array.
 */
package com.misator.ame.application.business.model.jsonbean;

public class ListenerProtocolPortJsonBean {
	/* 接收端协议 */
	private String frontProtocol;
	/* 接收端端口号 */
	private String frontPort;
	
	/* 后端协议 */
	private String backEndProtocol;
	/* 后端端口号 */
	private String backEndPort;
	
	public String getFrontProtocol() {
		return frontProtocol;
	}

	public void setFrontProtocol(String frontProtocol) {
		this.frontProtocol = frontProtocol;
	}

	public String getFrontPort() {
		return frontPort;
	}

	public void setFrontPort(String frontPort) {
		this.frontPort = frontPort;
	}

	public String getBackEndProtocol() {
		return backEndProtocol;
	}

	public void setBackEndProtocol(String backEndProtocol) {
		this.backEndProtocol = backEndProtocol;
	}

	public String getBackEndPort() {
		return backEndPort;
	}

	public void setBackEndPort(String backEndPort) {
		this.backEndPort = backEndPort;
	}

	/**
	 * Prints every field by name, and a field that was never set shows as the text null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ListenerProtocolPortJsonBean [")
				.append("frontProtocol=").append(frontProtocol)
				.append(", frontPort=").append(frontPort)
				.append(", backEndProtocol=").append(backEndProtocol)
				.append(", backEndPort=").append(backEndPort).append("]");
		return builder.toString();
	}
	
}
