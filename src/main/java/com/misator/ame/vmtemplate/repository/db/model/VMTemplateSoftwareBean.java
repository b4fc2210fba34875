/*
 * Holds one software entry attached to a VM template and turns it into a positional SQL parameter
 * set. The entry has install, uninstall, start and stop commands, a version, a destination path, a
 * provider, an OS type and a package id. Besides the plain accessors, toString gives a one-line
 * dump of all fields. toSqlParameterSet builds the values for a statement and swaps the bean's
 * physical instance id for a template id looked up in a map the caller supplies.
 */
package com.misator.ame.vmtemplate.repository.db.model;

import java.io.Serializable;
import java.util.Map;

import org.wcc.framework.persistence.access.operator.SqlParameterSet;

public class VMTemplateSoftwareBean implements Serializable {

	private static final long serialVersionUID = -2267801047308852884L;

	private String softWareId;

	private String vmTemplateId;

	private String version;

	private String installCommands;

	private String unInstallCommands;

	private String startCommands;

	private String stopCommands;

	private String description;

	/**
	 * Used as the lookup key by toSqlParameterSet to find the template id; it is not itself added
	 * to the parameter set.
	 */
	private String vmInstancePhyId;

	private String destinationPath;

	private String provider;

	private String osType;
	
	private String packageID;

	public String getSoftWareId() {
		return softWareId;
	}

	public void setSoftWareId(String softWareId) {
		this.softWareId = softWareId;
	}

	public String getVmTemplateId() {
		return vmTemplateId;
	}

	public void setVmTemplateId(String vmTemplateId) {
		this.vmTemplateId = vmTemplateId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getInstallCommands() {
		return installCommands;
	}

	public void setInstallCommands(String installCommands) {
		this.installCommands = installCommands;
	}

	public String getUnInstallCommands() {
		return unInstallCommands;
	}

	public void setUnInstallCommands(String unInstallCommands) {
		this.unInstallCommands = unInstallCommands;
	}

	public String getStartCommands() {
		return startCommands;
	}

	public void setStartCommands(String startCommands) {
		this.startCommands = startCommands;
	}

	public String getStopCommands() {
		return stopCommands;
	}

	public void setStopCommands(String stopCommands) {
		this.stopCommands = stopCommands;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVmInstancePhyId() {
		return vmInstancePhyId;
	}

	public void setVmInstancePhyId(String vmInstancePhyId) {
		this.vmInstancePhyId = vmInstancePhyId;
	}

	@Override
	public String toString() {
		// Prints every field as name=value pairs on one line, and null fields print as the text
		// null. vmInstancePhyId comes last even though it is declared before destinationPath.
		return new StringBuilder().append("softWareId=").append(softWareId).append(", vmTemplateId=")
				.append(vmTemplateId).append(", version=").append(version).append(", installCommands=")
				.append(installCommands).append(", unInstallCommands=").append(unInstallCommands)
				.append(", startCommands=").append(startCommands).append(", stopCommands=").append(stopCommands)
				.append(", description=").append(description).append(", destinationPath=").append(destinationPath)
				.append(", provider=").append(provider).append(", osType=").append(osType).append(", packageID=")
				.append(packageID).append(", vmInstancePhyId=").append(vmInstancePhyId).toString();
	}

	public void setDestinationPath(String destinationPath) {
		this.destinationPath = destinationPath;
	}

	public String getDestinationPath() {
		return destinationPath;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getProvider() {
		return provider;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public void setPackageID(String packageID) {
		this.packageID = packageID;
	}

	public String getPackageID() {
		return packageID;
	}

	/**
	 * Parameters are added by position, so this order must match the placeholders of the SQL that
	 * uses them: id, template id, the four command strings, version, path, provider, OS type and
	 * package id. description and the bean's own vmTemplateId field are not included.
	 */
	public SqlParameterSet toSqlParameterSet(Map<String, String> vmTemplateIDs) {
		SqlParameterSet params = new SqlParameterSet();
		params.addParameter(softWareId);
		// The template id is taken from the map, keyed by vmInstancePhyId, not from this bean's
		// vmTemplateId. For example, with vmInstancePhyId "p1" and a map entry p1 -> "t9", the
		// value "t9" is bound. A missing key binds null, and a null map throws
		// NullPointerException.
		params.addParameter(vmTemplateIDs.get(vmInstancePhyId));
		params.addParameter(installCommands);
		params.addParameter(unInstallCommands);
		params.addParameter(startCommands);
		params.addParameter(stopCommands);
		params.addParameter(version);
		params.addParameter(destinationPath);
		params.addParameter(provider);
		params.addParameter(osType);
		params.addParameter(packageID);
		return params;
	}
}
