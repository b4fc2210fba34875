package com.misator.ame.common.util;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * 通过BASE64算法进行编码，或者进行解码
 *
 */
public class Base64Coder {

    public static byte[] decode(String key) throws Exception {
        return (new BASE64Decoder()).decodeBuffer(key);
    }

    public static String encode(byte[] key) throws Exception {
        return (new BASE64Encoder()).encodeBuffer(key);
    }
}
