/*
 * Holds the JSON keys read from a network resource's properties; the port group id is read from
 * the key NetworkID.
 */
package com.misator.ame.network.business.constants;

/**
 * 网络资源相关定义
 */
public final class ParaDefinition {
    public static final String PROPERTIES = "Properties";

    public static final String NAME = "Name";

    public static final String DESCRIPTION = "Description";

    public static final String PORT_GROUP_ID = "NetworkID";

    public static final String TYPE = "Type";

    private ParaDefinition() {
    }

}
