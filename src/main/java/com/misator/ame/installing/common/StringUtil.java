package com.misator.ame.installing.common;

import com.misator.ame.common.util.StringHelper;

import java.util.UUID;

/**
 * String helpers of the installing module.
 */
public final class StringUtil
{
    private static final int IPV4_PARTS = 4;

    private static final int MAX_IPV4_PART = 255;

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
        if (null == ip)
        {
            return false;
        }
        String[] parts = ip.split("\\.", -1);
        if (parts.length != IPV4_PARTS)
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
            if (Integer.parseInt(part) > MAX_IPV4_PART)
            {
                return false;
            }
        }
        return true;
    }
}
