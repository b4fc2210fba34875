// Stand-in for the platform's Base64 helper, handed on to java.util.Base64.
package com.huawei.goku.framework.common.utils;

import java.util.Base64;

/**
 * Base64 encoding.
 */
public final class Base64Utils
{
    private Base64Utils()
    {
    }

    public static String encode(byte[] data)
    {
        return Base64.getEncoder().encodeToString(data);
    }
}
