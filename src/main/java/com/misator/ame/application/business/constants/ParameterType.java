/*
 * Enumerates parameter value kinds: IP, string, integer, host name and double.
 */
package com.misator.ame.application.business.constants;

public enum ParameterType {
    Ip,
    String,
    Integer,

    HostName,
    Double,
}
