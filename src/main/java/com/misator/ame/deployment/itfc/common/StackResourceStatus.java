package com.misator.ame.deployment.itfc.common;

/**
 * Status of one resource of a stack. Each status is stored and compared as its value, which is
 * the constant name except for the two run states: a running resource is stored as "running" and
 * a stopped one as "stoped", the words the VM tables use.
 */
public enum StackResourceStatus {
    CREATE_IN_PROGRESS("CREATE_IN_PROGRESS"),

    CREATE_FAILED("CREATE_FAILED"),

    CREATE_COMPLETE("CREATE_COMPLETE"),

    DELETE_IN_PROGRESS("DELETE_IN_PROGRESS"),

    DELETE_FAILED("DELETE_FAILED"),

    DELETE_COMPLETE("DELETE_COMPLETE"),

    UPDATE_IN_PROGRESS("UPDATE_IN_PROGRESS"),

    UPDATE_FAILED("UPDATE_FAILED"),

    UPDATE_COMPLETE("UPDATE_COMPLETE"),

    STATUS_RUNNING("running"),

    STATUS_STOPED("stoped"),

    STATUS_START_FAILED("STATUS_START_FAILED"),

    STATUS_STOP_FAILED("STATUS_STOP_FAILED");

    /**
     * Stored statuses of a VM that is still being built: created but not yet set up, or its
     * software being installed.
     */
    private static final String[] BUILDING_STATUSES = {"vm_creating", "vm_created",
        "software_installing", "software_installed"};

    /**
     * Stored statuses of a resource that was created and now runs, is stopped or is hibernated.
     */
    private static final String[] CREATED_STATUSES = {"running", "stoped", "hibernated"};

    /**
     * Stack statuses that end an operation without success. A resource still marked in progress
     * under such a stack is left over from that operation.
     */
    private static final String[] STACK_FAILED_STATUSES = {"CREATE_FAILED", "DELETE_FAILED",
        "REPAIR_FAILED", "START_FAILED", "STOP_FAILED", "EXCEPTION"};

    private final String value;

    StackResourceStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Works out the status to report for a resource from its stored status and the status of its
     * stack.
     * <ul>
     * <li>A created resource, whether running, stopped or hibernated, is CREATE_COMPLETE, and a
     * VM that is still being built or having its software installed is CREATE_IN_PROGRESS.</li>
     * <li>Any other stored status is the status with that value or name.</li>
     * <li>A resource still in progress (create, delete or update) whose stack has failed is
     * reported as failed in that same operation, since nothing will carry it on.</li>
     * </ul>
     *
     * @param status stored status of the resource
     * @param stackStatus stored status of its stack, the stack status name; may be null
     * @return the status, or null when the stored status is null, empty or unknown
     */
    public static StackResourceStatus getStatusEnum(String status, String stackStatus) {
        StackResourceStatus resourceStatus = fromStoredStatus(status);
        if (null == resourceStatus || !contains(STACK_FAILED_STATUSES, stackStatus)) {
            return resourceStatus;
        }
        switch (resourceStatus) {
            case CREATE_IN_PROGRESS:
                return CREATE_FAILED;
            case DELETE_IN_PROGRESS:
                return DELETE_FAILED;
            case UPDATE_IN_PROGRESS:
                return UPDATE_FAILED;
            default:
                return resourceStatus;
        }
    }

    private static StackResourceStatus fromStoredStatus(String status) {
        if (null == status || status.isEmpty()) {
            return null;
        }
        if (contains(CREATED_STATUSES, status)) {
            return CREATE_COMPLETE;
        }
        if (contains(BUILDING_STATUSES, status)) {
            return CREATE_IN_PROGRESS;
        }
        for (StackResourceStatus each : values()) {
            if (each.value.equals(status) || each.name().equals(status)) {
                return each;
            }
        }
        return null;
    }

    private static boolean contains(String[] statuses, String status) {
        for (String each : statuses) {
            if (each.equals(status)) {
                return true;
            }
        }
        return false;
    }
}
