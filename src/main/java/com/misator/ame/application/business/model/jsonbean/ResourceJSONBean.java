package com.misator.ame.application.business.model.jsonbean;

import java.util.Map;

/**
 * The resources of a stack body by resource key (VMInstanceJSONBean or CommonJSONBean values).
 * The map is kept by reference, not copied.
 */
public class ResourceJSONBean {
	private Map<String, Object> resource;

	public ResourceJSONBean(final Map<String, Object> resource) {
		super();
		this.resource = resource;
	}

	/**
	 * @return gets resource
	 */
	public Map<String, Object> getResource() {
		return resource;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ResourceJSONBean [Resource=").append(resource).append("]");
		return builder.toString();
	}

}
