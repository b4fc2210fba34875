/*
 * Serializable record of one command tied to a VM template, with a type and a text value. It can
 * turn its insertable fields into an ordered SqlParameterSet for a positional insert.
 */
package com.misator.ame.vmadapter.repository.db.model;

import java.io.Serializable;

import org.wcc.framework.persistence.access.operator.SqlParameterSet;

public class CommandBean implements Serializable {

    private static final long serialVersionUID = -1368832652400617560L;

    private int commandId;

    private String vmTemplateId;

    private String commandType;

    private String commandValue;

    /**
     * Leaves every field unset: commandId 0 and the strings null, so a data-access layer can fill
     * them through the setters.
     */
    public CommandBean() {

    }

    /**
     * The commandId is not taken here and stays 0 until setCommandId is called.
     */
    public CommandBean(String vmTemplateId, String commandType, String commandValue) {
        super();
        this.vmTemplateId = vmTemplateId;
        this.commandType = commandType;
        this.commandValue = commandValue;
    }

    /**
     * Parameters are positional: template id, then type, then value. The commandId is never added,
     * so an insert bound from this set carries only these three columns. Changing the order here
     * breaks the binding unless the statement changes with it.
     */
    public SqlParameterSet transformForInsertCommand() {
        SqlParameterSet sqlParamSet = new SqlParameterSet();

        // 0_vmTemplateId
        sqlParamSet.addParameter(this.vmTemplateId);
        // 1_commandType
        sqlParamSet.addParameter(this.commandType);
        // 2_commandValue
        sqlParamSet.addParameter(this.commandValue);

        return sqlParamSet;
    }

    public int getCommandId() {
        return commandId;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    public String getVmTemplateId() {
        return vmTemplateId;
    }

    public void setVmTemplateId(String vmTemplateId) {
        this.vmTemplateId = vmTemplateId;
    }

    public String getCommandType() {
        return commandType;
    }

    public void setCommandType(String commandType) {
        this.commandType = commandType;
    }

    public String getCommandValue() {
        return commandValue;
    }

    public void setCommandValue(String commandValue) {
        this.commandValue = commandValue;
    }

    /**
     * Lists all four fields; null strings print as "null".
     */
    @Override
    public String toString() {
        return "commandId=" + commandId + ", vmTemplateId=" + vmTemplateId + ", commandType="
                + commandType + ", commandValue=" + commandValue;
    }
}
