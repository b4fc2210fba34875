package com.misator.ame.application.business.model.jsonbean;

/**
 * systemDefault is a string, not a boolean, so it carries whatever text the producer sent.
 */
public class NicJSONBean {
	private String name;

	private String networkID;

	private String systemDefault;

	public NicJSONBean() {
	}

	/**
	 * Stores the three values as given, with no checks. The no-arg constructor instead leaves all
	 * of them null until the setters run.
	 */
	public NicJSONBean(String name, String networkID, String systemDefault) {
		super();
		this.name = name;
		this.networkID = networkID;
		this.systemDefault = systemDefault;
	}

	/**
	 * @return gets name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return gets networkID
	 */
	public String getNetworkID() {
		return networkID;
	}

	/**
	 * @return gets systemDefault
	 */
	public String getSystemDefault() {
		return systemDefault;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("NicJSONBean [name=").append(name)
				.append(", networkID=").append(networkID)
				.append(", systemDefault=").append(systemDefault).append("]");
		return builder.toString();
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param networkID
	 *            the networkID to set
	 */
	public void setNetworkID(String networkID) {
		this.networkID = networkID;
	}

	/**
	 * @param systemDefault
	 *            the systemDefault to set
	 */
	public void setSystemDefault(String systemDefault) {
		this.systemDefault = systemDefault;
	}

}
