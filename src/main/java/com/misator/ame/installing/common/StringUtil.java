package com.misator.ame.installing.common;

import com.misator.ame.common.util.IpAddrChecker;
import com.misator.ame.common.util.StringHelper;

import java.util.UUID;

/**
 * String helpers of the installing module.
 */
public final class StringUtil
{
    private StringUtil()
    {
    }

    /**
     * @param str string
     * @return true if the string is null, empty or only blanks
     */
    public static boolean isNullOrEmpty(String str)
    {
        return StringHelper.isNullOrEmpty(str);
    }

    /**
     * @return a new random UUID in its 36-character text form
     */
    public static String generateUUID()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * @param ip address
     * @return true if the text is an IPv4 address: four dot-separated decimal numbers 0-255
     *         without leading zeros or blanks
     */
    public static boolean isValidIPV4(String ip)
    {
        return IpAddrChecker.isIpv4(ip);
    }
}
