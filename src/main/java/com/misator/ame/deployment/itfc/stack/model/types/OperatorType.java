package com.misator.ame.deployment.itfc.stack.model.types;

/**
 * Types of the platform's users, with the code the user service knows them by.
 */
public enum OperatorType {
    SYSADMIN("sysadmin"),
    SRVADMIN("srvadmin");

    private final String stringCode;

    OperatorType(String stringCode) {
        this.stringCode = stringCode;
    }

    public String getStringCode() {
        return stringCode;
    }
}
