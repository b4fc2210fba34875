/*
 * Holds two flags about a VM's state, whether it is running and whether its creation has finished.
 * Both start false unless the two-argument constructor sets them, and toString renders them for
 * logging.
 */
package com.misator.ame.vmadapter.business.impl;

/**
 * 
 * 解析VM状态类.
 * 
 */
public class ParseVmStatusResponse {
    private boolean isRunning = false;

    private boolean isCreateFinisded = false;

    public boolean getIsRunning() {
        return isRunning;
    }

    public void setIsRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public boolean getIsCreateFinisded() {
        return isCreateFinisded;
    }

    public void setIsCreateFinisded(boolean isCreateFinisded) {
        this.isCreateFinisded = isCreateFinisded;
    }

    public ParseVmStatusResponse() {
    }

    /**
     * The second argument sets isCreateFinisded; the no-argument constructor leaves both flags
     * false.
     */
    public ParseVmStatusResponse(boolean isRunning, boolean isFinished) {
        this.isRunning = isRunning;
        this.isCreateFinisded = isFinished;
    }

    @Override
    public String toString() {
        StringBuilder responseStr = new StringBuilder("ParseVmStatusResponse [ ");
        responseStr.append("isRunning=").append(this.isRunning);
        responseStr.append(", isCreateFinisded=").append(this.isCreateFinisded);
        responseStr.append(" ]");
        return responseStr.toString();
    }
}
