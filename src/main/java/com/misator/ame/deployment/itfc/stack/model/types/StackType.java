package com.misator.ame.deployment.itfc.stack.model.types;

/**
 * How an application was made: from a service template or put together by the customer; stored by
 * name.
 */
public enum StackType {
    TEMPLATE,
    CUSTOMER;

    /**
     * The type stored under the given name, or null when the name is no type's.
     */
    public static StackType getStackType(String name) {
        for (StackType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
