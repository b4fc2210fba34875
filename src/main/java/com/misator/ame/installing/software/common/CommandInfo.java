package com.misator.ame.installing.software.common;

import com.misator.ame.installing.common.StringUtil;

/**
 * A command to run on a node through Puppet: the command text, the optional "onlyif" condition,
 * the optional search path and the timeout in seconds. Each command gets its own ID.
 */
public class CommandInfo {
    /**
     * ID of this command, generated
     */
    private final String id;

    /**
     * command text, can't be null or empty
     */
    private final String command;

    /**
     * condition command, can be empty
     */
    private final String onlyif;

    /**
     * search path of the command, can be empty
     */
    private final String path;

    /**
     * timeout in seconds
     */
    private final int timeout;

    public CommandInfo(String command, String onlyif, String path, int timeout) {
        this.id = StringUtil.generateUUID();
        this.command = command;
        this.onlyif = onlyif;
        this.path = path;
        this.timeout = timeout;
    }

    /**
     * @return true if there is a command to run
     */
    public boolean check() {
        return !StringUtil.isNullOrEmpty(command);
    }

    public String getId() {
        return id;
    }

    public String getCommand() {
        return command;
    }

    public String getOnlyif() {
        return onlyif;
    }

    public String getPath() {
        return path;
    }

    public int getTimeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return "CommandInfo [id=" + id + ", command=" + command + ", onlyif=" + onlyif + ", path=" + path
                + ", timeout=" + timeout + "]";
    }
}
