package com.misator.ame.installing.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of texts, as 32 lower-case hex digits.
 */
public final class MD5
{
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5()
    {
    }

    /**
     * @param text text, digested in UTF-8
     * @return the digest as 32 lower-case hex digits, or null for a null text
     */
    public static String digest(String text)
    {
        if (null == text)
        {
            return null;
        }
        MessageDigest md;
        try
        {
            md = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            // every Java platform has MD5
            throw new IllegalStateException("MD5 is not available", e);
        }
        byte[] bytes = md.digest(text.getBytes(StandardCharsets.UTF_8));
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++)
        {
            hex[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
            hex[2 * i + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(hex);
    }
}
