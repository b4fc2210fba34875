package com.misator.ame.vmtemplate.repository.db.model;

import java.io.Serializable;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

/**
 * A row of vmtemplate: a VM template of a stack, with its template body (the resource's JSON) and
 * the CPU, memory, OS and description taken from it, its status and the error of its last failure.
 */
public class VMTemplateBean implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 3489275508310472911L;

	private static final String PROPERTIES = "Properties";

	private String vmTemplateId;

	private String vmTemplateRid;

	private String resourceKey;

	private String vmTemplateName;

	private String vmTemplateBody;

	private String status;

	private String osType;

	private String osVersion;

	private int cpu;

	private String memory;

	private String description;

	private String statusErrorCode;

	private String errorMessageParameters;

	public VMTemplateBean() {
	}

	/**
	 * CPU, Memory, OSType and Description are read from the body's "Properties" (or from its top
	 * level where it has none); a value that is missing or not readable stays unset.
	 *
	 * @param vmTemplateId physical ID of the template
	 * @param resourceKey resource key in the stack
	 * @param vmTemplateBody JSON of the template resource
	 * @param vmTemplateName name, may be null
	 */
	public VMTemplateBean(String vmTemplateId, String resourceKey, String vmTemplateBody, String vmTemplateName) {
		this.vmTemplateId = vmTemplateId;
		this.resourceKey = resourceKey;
		this.vmTemplateBody = vmTemplateBody;
		this.vmTemplateName = vmTemplateName;
		readBody();
	}

	private void readBody() {
		if (null == vmTemplateBody) {
			return;
		}
		JSONObject properties;
		try {
			JSONObject body = JSONObject.fromObject(vmTemplateBody);
			if (body.isNullObject()) {
				return;
			}
			properties = body.optJSONObject(PROPERTIES);
			if (null == properties || properties.isNullObject()) {
				properties = body;
			}
		} catch (JSONException e) {
			return;
		}
		this.cpu = properties.optInt("CPU");
		this.memory = optText(properties, "Memory");
		this.osType = optText(properties, "OSType");
		this.description = optText(properties, "Description");
	}

	private static String optText(JSONObject json, String key) {
		Object value = json.opt(key);
		return (value instanceof String || value instanceof Number) ? String.valueOf(value) : null;
	}

	public String getVmTemplateId() {
		return vmTemplateId;
	}

	public void setVmTemplateId(String vmTemplateId) {
		this.vmTemplateId = vmTemplateId;
	}

	public String getVmTemplateRid() {
		return vmTemplateRid;
	}

	public void setVmTemplateRid(String vmTemplateRid) {
		this.vmTemplateRid = vmTemplateRid;
	}

	public String getResourceKey() {
		return resourceKey;
	}

	public void setResourceKey(String resourceKey) {
		this.resourceKey = resourceKey;
	}

	public String getVmTemplateName() {
		return vmTemplateName;
	}

	public void setVmTemplateName(String vmTemplateName) {
		this.vmTemplateName = vmTemplateName;
	}

	public String getVmTemplateBody() {
		return vmTemplateBody;
	}

	public void setVmTemplateBody(String vmTemplateBody) {
		this.vmTemplateBody = vmTemplateBody;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public int getCpu() {
		return cpu;
	}

	public void setCpu(int cpu) {
		this.cpu = cpu;
	}

	public String getMemory() {
		return memory;
	}

	public void setMemory(String memory) {
		this.memory = memory;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatusErrorCode() {
		return statusErrorCode;
	}

	public void setStatusErrorCode(String statusErrorCode) {
		this.statusErrorCode = statusErrorCode;
	}

	public String getErrorMessageParameters() {
		return errorMessageParameters;
	}

	public void setErrorMessageParameters(String errorMessageParameters) {
		this.errorMessageParameters = errorMessageParameters;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("VMTemplateBean [");
		builder.append("vmTemplateId=").append(vmTemplateId);
		builder.append(", resourceKey=").append(resourceKey);
		builder.append(", vmTemplateName=").append(vmTemplateName);
		builder.append(", status=").append(status);
		builder.append(", osType=").append(osType);
		builder.append(", cpu=").append(cpu);
		builder.append(", memory=").append(memory);
		builder.append(", statusErrorCode=").append(statusErrorCode);
		builder.append("]");
		return builder.toString();
	}
}
