/*
 * Lists the ways a subnet gets its addresses and ties each constant to an integer code.
 */
package com.misator.ame.network.business.model;

public enum DHCPServerType {
    EXTERNAL_DHCP(0),
    INTERNAL_DHCP(1),
    MANUAL(2),
    STATIC_INJECT(3),
    AUTO_CONFIG(4);
    int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private DHCPServerType(int type) {
        this.type = type;
    }

    /**
     * Scans all constants for a matching code and returns null for an unknown code such as 5.
     */
    public static DHCPServerType get(int type) {
        for (DHCPServerType e : DHCPServerType.values()) {
            if (e.getType() == type) {
                return e;
            }
        }
        return null;
    }
}
