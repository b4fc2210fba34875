package com.misator.ame.common.util;

import com.misator.ame.common.exceptions.StackException;

/**
 * Checks IPv4 addresses given in templates: four dot-separated decimal numbers 0-255, without
 * leading zeros (so no part can be read as octal) or surrounding blanks.
 */
public final class IpAddrChecker
{
    /**
     * error code of an invalid IP address
     */
    private static final int INVALID_IP = 5101228;

    private static final int PARTS = 4;

    private static final int MAX_PART = 255;

    private IpAddrChecker()
    {
    }

    /**
     * @param ip address
     * @throws StackException 5101228 with the address as parameter if it is no valid IPv4 address
     */
    public static void match(String ip) throws StackException
    {
        if (!isIpv4(ip))
        {
            throw new StackException(INVALID_IP, new String[] {ip}, "invalid ip address: " + ip);
        }
    }

    /**
     * @param ip address
     * @return true if the text is an IPv4 address as this class checks it
     */
    public static boolean isIpv4(String ip)
    {
        if (null == ip)
        {
            return false;
        }
        String[] parts = ip.split("\\.", -1);
        if (parts.length != PARTS)
        {
            return false;
        }
        for (String part : parts)
        {
            if (part.isEmpty() || part.length() > 3 || (part.length() > 1 && part.charAt(0) == '0'))
            {
                return false;
            }
            for (int i = 0; i < part.length(); i++)
            {
                char c = part.charAt(i);
                if (c < '0' || c > '9')
                {
                    return false;
                }
            }
            if (Integer.parseInt(part) > MAX_PART)
            {
                return false;
            }
        }
        return true;
    }
}
