package com.misator.ame.common.util;

import java.util.Base64;

/**
 * 通过BASE64算法进行编码，或者进行解码
 *
 */
public class Base64Coder {

    public static byte[] decode(String key) throws Exception {
        return Base64.getMimeDecoder().decode(key);
    }

    public static String encode(byte[] key) throws Exception {
        // MIME form in lines of 76 characters, each ending with a line feed
        return Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(key) + '\n';
    }
}
