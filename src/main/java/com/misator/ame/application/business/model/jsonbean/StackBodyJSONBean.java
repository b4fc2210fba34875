/*
 * Carries a stack body made of one resources bean and a list of connection beans, filled either
 * through the two-argument constructor or through setters. The list is stored by reference, not
 * copied, so later changes the caller makes to that list show through getConnections.
 */
package com.misator.ame.application.business.model.jsonbean;

import java.util.List;

public class StackBodyJSONBean {
	private ResourceJSONBean resources;

	private List<ConnectionJSONBean> connections;

	/**
	 * Leaves both fields null, so readers of a bean built this way must allow for missing
	 * resources or connections.
	 */
	public StackBodyJSONBean() {
	}

	public StackBodyJSONBean(final ResourceJSONBean resources,
			final List<ConnectionJSONBean> connections) {
		super();
		this.resources = resources;
		this.connections = connections;
	}

	/**
	 * @return gets resources
	 */
	public ResourceJSONBean getResources() {
		return resources;
	}

	/**
	 * @return gets connections
	 */
	public List<ConnectionJSONBean> getConnections() {
		return connections;
	}

	/**
	 * @param resources
	 *            the resources to set
	 */
	public void setResources(final ResourceJSONBean resources) {
		this.resources = resources;
	}

	/**
	 * @param connections
	 *            the connections to set
	 */
	public void setConnections(final List<ConnectionJSONBean> connections) {
		this.connections = connections;
	}

	/**
	 * Labels fields with capitalised names and relies on the nested bean's and the list's own
	 * toString for their text.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("StackBodyJSONBean [Resources=").append(resources)
				.append(", Connections=").append(connections).append("]");
		return builder.toString();
	}

}
