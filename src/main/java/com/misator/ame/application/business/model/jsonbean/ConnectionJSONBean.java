package com.misator.ame.application.business.model.jsonbean;

/**
 * A connection line of a stack body (Id, Type, From, To), From and To being resource IDs.
 */
public class ConnectionJSONBean {
	private String id;

	private String type;

	private String from;

	private String to;

	public ConnectionJSONBean(final String id, final String type,
			final String from, final String to) {
		super();
		this.id = id;
		this.type = type;
		this.from = from;
		this.to = to;
	}

	/**
	 * @return gets id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return gets type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return gets from
	 */
	public String getFrom() {
		return from;
	}

	/**
	 * @return gets to
	 */
	public String getTo() {
		return to;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ConnectionJSONBean [Id=").append(id).append(", Type=")
				.append(type).append(", From=").append(from).append(", To=")
				.append(to).append("]");
		return builder.toString();
	}

}
