package com.misator.ame.application.business.model.jsonbean;

import java.util.List;

public class VMInstanceJSONBean extends CommonJSONBean {
	/**
	 * This is a primitive long, so it reads 0 rather than null when never set, and that cannot be
	 * told apart from a real id of zero.
	 */
	private long hypervisorId;

	private String status;

	private String rid;

	private List<NicJSONBean> nics;

	private List<CommonJSONBean> softwares;

	public VMInstanceJSONBean() {
	}

	/**
	 * Sets only this class's fields; this constructor fills no inherited CommonJSONBean fields.
	 * Both lists are kept by reference, not copied.
	 */
	public VMInstanceJSONBean(final long hypervisorId, final String status,
			final String rid, final List<NicJSONBean> nics,
			final List<CommonJSONBean> softwares) {
		super();
		this.hypervisorId = hypervisorId;
		this.status = status;
		this.rid = rid;
		this.nics = nics;
		this.softwares = softwares;
	}

	/**
	 * @return gets hypervisorId
	 */
	public long getHypervisorId() {
		return hypervisorId;
	}

	/**
	 * @param hypervisorId
	 *            the hypervisorId to set
	 */
	public void setHypervisorId(final long hypervisorId) {
		this.hypervisorId = hypervisorId;
	}

	/**
	 * @return gets status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(final String status) {
		this.status = status;
	}

	/**
	 * @return gets rid
	 */
	public String getRid() {
		return rid;
	}

	/**
	 * @param rid
	 *            the rid to set
	 */
	public void setRid(final String rid) {
		this.rid = rid;
	}

	/**
	 * @return gets nics
	 */
	public List<NicJSONBean> getNics() {
		return nics;
	}

	/**
	 * @param nics
	 *            the nics to set
	 */
	public void setNics(final List<NicJSONBean> nics) {
		this.nics = nics;
	}

	/**
	 * @return gets softwares
	 */
	public List<CommonJSONBean> getSoftwares() {
		return softwares;
	}

	/**
	 * @param softwares
	 *            the softwares to set
	 */
	public void setSoftwares(final List<CommonJSONBean> softwares) {
		this.softwares = softwares;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// The parent's toString is nested inside this one, so the output carries both sets of
		// fields.
		builder.append("VMInstanceJSONBean [HypervisorId=")
				.append(hypervisorId).append(", Status=").append(status)
				.append(", Rid=").append(rid).append(", Nics=").append(nics)
				.append(", Softwares=").append(softwares)
				.append(", toString()=").append(super.toString()).append("]");
		return builder.toString();
	}

}
