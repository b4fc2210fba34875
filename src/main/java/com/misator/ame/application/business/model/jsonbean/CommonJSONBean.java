package com.misator.ame.application.business.model.jsonbean;

/**
 * A resource of a stack body (Id, Name, Type, Description); also a software entry of a VM.
 */
public class CommonJSONBean {
	private String id;

	private String name;

	private String type;

	private String description;

	public CommonJSONBean() {
	}

	public CommonJSONBean(final String id, final String name,
			final String type, final String description) {
		super();
		this.id = id;
		this.name = name;
		this.type = type;
		this.description = description;
	}

	/**
	 * @return gets id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(final String id) {
		this.id = id;
	}

	/**
	 * @return gets name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * @return gets type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(final String type) {
		this.type = type;
	}

	/**
	 * @return gets description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(final String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CommonJSONBean [Id=").append(id).append(", Name=")
				.append(name).append(", Type=").append(type)
				.append(", Description=").append(description).append("]");
		return builder.toString();
	}

}
