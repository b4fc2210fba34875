/*
 * Converts text to and from AES ciphertext carried as Base64 text, with keys also passed around as
 * Base64 strings. encode decodes the key string into raw key bytes through Base64Coder, encrypts
 * the text bytes and Base64-encodes the result. decode reverses those steps, so both sides must
 * use the same key string. initKey produces such a key string, either random or derived from a
 * seed.
 */
package com.misator.ame.common.util;

import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 通过AES进行加密和解密
 *
 */
public class AESUtil
{

    // 密钥算法
    public static final String ALGORITHM = "AES";

    // 加密、解密key
    public static final String KEY = "REPLACE_WITH_BASE64_AES_KEY";

    /**
     * 使用密匙生成Key
     * 
     * @param key
     * @return
     * @throws Exception
     */
    private static Key toKey(byte[] key) throws Exception
    {

        // The key bytes are used exactly as given, so their length must be a valid AES size (16,
        // 24 or 32 bytes) or cipher.init throws an InvalidKeyException.
        Key secretKey = new SecretKeySpec(key, ALGORITHM);

        return secretKey;

    }

    /**
     * 解密
     * 
     * @param data
     * @param key
     * @return
     * @throws Exception
     */
    public static String decode(String data, String key) throws Exception
    {

        Key k = toKey(Base64Coder.decode(key));

        byte[] b = Base64Coder.decode(data);

        // 使用密匙进行解密

        Cipher cipher = Cipher.getInstance(ALGORITHM);

        cipher.init(Cipher.DECRYPT_MODE, k);

        // Bytes become text in the platform default charset, which matches data.getBytes() in
        // encode only when both sides run with the same default.
        String ds = new String(cipher.doFinal(b));

        return ds;
    }

    /**
     * 加密
     * 
     * @param data
     * @param key
     * @return
     * @throws Exception
     */
    public static String encode(String data, String key) throws Exception
    {

        Key k = toKey(Base64Coder.decode(key));

        byte[] b = data.getBytes();

        // 使用密匙进行加密

        Cipher cipher = Cipher.getInstance(ALGORITHM);

        cipher.init(Cipher.ENCRYPT_MODE, k);

        String es = Base64Coder.encode(cipher.doFinal(b));

        return es;

    }

    /**
     * 初始化密匙，128位AES密匙
     * 
     * @return
     * @throws Exception
     */
    public static String initKey() throws Exception
    {

        return initKey(null);
    }

    /**
     * 初始化密匙
     * 
     * @param seed
     * @return
     * @throws Exception
     */
    public static String initKey(String seed) throws Exception
    {
 
        if (seed != null)
        {
            // The same seed always yields the same key: SHA-256 gives 32 bytes, and the first 16
            // are kept as a 128-bit key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
            return Base64Coder.encode(Arrays.copyOf(digest, 16));
        }

        KeyGenerator kg = KeyGenerator.getInstance(ALGORITHM);

         kg.init(128);

        SecretKey secretKey = kg.generateKey();

        return Base64Coder.encode(secretKey.getEncoded());

    }

}
