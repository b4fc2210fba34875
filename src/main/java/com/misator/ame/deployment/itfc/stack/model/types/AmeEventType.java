package com.misator.ame.deployment.itfc.stack.model.types;

/**
 * Event types under which the engine registers its tasks with the task center; the value is the
 * string the task center carries back.
 */
public enum AmeEventType {
    CREATE_APP("AME.APP.CREATE"),
    DELETE_APP("AME.APP.DELETE"),
    REPAIR_APP("AME.APP.REPAIR"),
    START_APP("AME.APP.START"),
    STOP_APP("AME.APP.STOP"),
    START_ONE_APP("AME.APP.STARTONE"),
    STOP_ONE_APP("AME.APP.STOPONE"),
    STOP_ALL_APP("AME.APP.STOPALL"),
    APP_BINDVLB("AME.APP.BINDVLB"),
    APP_UNBINDVLB("AME.APP.UNBINDVLB"),
    REFRESH_APP_VLB("AME.APP.REFRESHVLB"),
    SOFTWARE_INSTALL("AME.VM.SOFTWAREINSTALL"),
    SCRIPT_INSTALL("AME.VM.SCRIPTINSTALL");

    private final String value;

    AmeEventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The event type registered under the given value, or null when no type has that value.
     */
    public static AmeEventType getAmeEventTypeEnum(String value) {
        for (AmeEventType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
