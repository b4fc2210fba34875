/*
 * Immutable, serializable record of one resource's seven facts. The constructor sets them once and
 * only getters read them, since there are no setters. toString prints all seven in constructor
 * order.
 */
package com.misator.ame.common.business.model;

import java.io.Serializable;

/**
 * An existing resource (a VM or a network) taken into a customized application: its physical ID
 * in the engine, its name, status, IDs in the infrastructure resource manager, resource key and
 * description.
 */
public class CustomizeResourceInfo implements Serializable {
	/**
	 * Fixed serialVersionUID so that stored or transmitted instances still deserialize; changing
	 * it makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = -3772049015618344620L;

	private String phyID;
	private String name;
	private String status;
	private String irmID;
	private String resourceKey;
	private String description;
	private String irmRid;

	/**
	 * Arguments are stored as given, without checks. A null reaches its getter unchanged and shows
	 * as "null" in toString, because StringBuilder.append writes a null String that way.
	 */
	public CustomizeResourceInfo(final String phyID, final String name, final String status,
			final String irmID, final String resourceKey, final String description, final String irmRid) {
		this.phyID = phyID;
		this.name = name;
		this.status = status;
		this.irmID = irmID;
		this.resourceKey = resourceKey;
		this.description = description;
		this.irmRid = irmRid;
	}

	public String getPhyID() {
		return phyID;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public String getIrmID() {
		return irmID;
	}

	public String getResourceKey() {
		return resourceKey;
	}

	public String getDescription() {
		return description;
	}

	public String getIrmRid() {
		return irmRid;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("CustomizeResourceInfo [");
		builder.append("phyID=").append(phyID);
		builder.append(", name=").append(name);
		builder.append(", status=").append(status);
		builder.append(", irmID=").append(irmID);
		builder.append(", resourceKey=").append(resourceKey);
		builder.append(", description=").append(description);
		builder.append(", irmRid=").append(irmRid);
		builder.append("]");
		return builder.toString();
	}
}
