/*
 * Holds the settings of one subnet: its DHCP server type, address, mask and gateway, all as plain
 * strings. The values are set through the constructor or the setters and read back through the
 * getters, and nothing is validated or converted on the way.
 */
package com.misator.ame.network.business.model;

public class AssembledSubnetInfo {
    /**
     * Kept as a String rather than as a DHCPServerType constant, and this class never converts
     * between the two.
     */
    private String dhcpServerType;

    private String subnetIp;

    private String subnetMask;

    private String subnetGateway;

    public AssembledSubnetInfo(String dhcpServerType, String subnetIp, String subnetMask, String subnetGateway) {
        super();
        this.dhcpServerType = dhcpServerType;
        this.subnetIp = subnetIp;
        this.subnetMask = subnetMask;
        this.subnetGateway = subnetGateway;
    }

    public String getDhcpServerType() {
        return dhcpServerType;
    }

    public void setDhcpServerType(String dhcpServerType) {
        this.dhcpServerType = dhcpServerType;
    }

    public String getSubnetIp() {
        return subnetIp;
    }

    public void setSubnetIp(String subnetIp) {
        this.subnetIp = subnetIp;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public String getSubnetGateway() {
        return subnetGateway;
    }

    public void setSubnetGateway(String subnetGateway) {
        this.subnetGateway = subnetGateway;
    }

    @Override
    public String toString() {
        // Prints every field in bracketed name=value form, such as "AssembledSubnetInfo
        // [dhcpServerType=1, subnetIp=..., subnetMask=..., subnetGateway=...]".
        // StringBuilder.append writes a null field as the text "null".
        StringBuilder builder = new StringBuilder();
        builder.append("AssembledSubnetInfo [dhcpServerType=")
            .append(dhcpServerType)
            .append(", subnetIp=")
            .append(subnetIp)
            .append(", subnetMask=")
            .append(subnetMask)
            .append(", subnetGateway=")
            .append(subnetGateway)
            .append("]");
        return builder.toString();
    }

}
