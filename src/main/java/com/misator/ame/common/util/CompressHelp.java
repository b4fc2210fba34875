/*
 * Gzips strings and carries the compressed bytes as an ISO-8859-1 string. That charset maps each
 * byte to exactly one char, so the bytes survive the trip through String. compressString and
 * decompressString are inverses, and isNeedCompress decides by length which bodies to compress. On
 * most failures the input body comes back unchanged. Bodies too long to decompress give null
 * instead.
 */
package com.misator.ame.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.wcc.framework.log.AppLogger;

public final class CompressHelp {
    private static final AppLogger LOGGER = AppLogger.getInstance(CompressHelp.class);

    private static final String CHARSET = "ISO-8859-1";

    private static final int BUFF_SIZE = 64 * 1024;

    private static final int COMPRESS_LEN = 128 * 1024;

    private static final int DECOMPRESS_LEN = 1 * 1024 * 1024;

    private CompressHelp() {}

    public static boolean isNeedCompress(String body) {
        if (null == body || body.isEmpty()) {
            LOGGER.warn("in compressString, body:{} is null or empty", body);
            return false;
        }
        // Both bounds are inclusive and counted in chars. For example, 131072 chars gives true,
        // 131071 gives false and 1048577 gives false.
        if (body.length() >= COMPRESS_LEN && body.length() <= DECOMPRESS_LEN) {
            return true;
        }
        return false;
    }

    public static String compressString(String body) {
        if (null == body || body.isEmpty()) {
            LOGGER.warn("in compressString, body:{} is null or empty", body);
            return body;
        }
        LOGGER.info("in compressString, befor compressString:{}", body.length());
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream gop = null;
        try {
            gop = new GZIPOutputStream(arrayOutputStream);
            // Uses the default charset, as does out.toString in decompressString, so the round
            // trip relies on both running with the same default.
            gop.write(body.getBytes());
            gop.finish();
        } catch (IOException e) {
            LOGGER.error("GZIPOutputStream exception", e);
            return body;
        } finally {
            if (null != gop) {
                try {
                    gop.close();
                } catch (IOException e) {
                    LOGGER.error("gop.close() exception", e);
                }
            }
        }
        String ret = null;
        try {
            // ISO-8859-1 maps bytes 0 to 255 one to one onto chars 0 to 255, so no byte of the
            // gzip output is lost.
            ret = arrayOutputStream.toString(CHARSET);
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("arrayOutputStream.toString exception", e);
        }
        return ret;
    }

    public static String decompressString(String body) {
        if (null == body || body.isEmpty()) {
            LOGGER.warn("in decompressString, body:{} is null or empty", body);
            return body;
        }
        // Input longer than 1048576 chars is refused with null rather than being returned as is.
        if (body.length() > DECOMPRESS_LEN) {
            LOGGER.error("in decompressString, body lenth > 1M");
            return null;
        }
        LOGGER.info("begin decompressString:{}", body.length());
        ByteArrayInputStream arrayInputStream = null;
        try {
            arrayInputStream = new ByteArrayInputStream(body.getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("in decompressString, body.getBytes exception", e);
            return body;
        }
        GZIPInputStream gin = null;
        ByteArrayOutputStream out = null;
        try {
            gin = new GZIPInputStream(arrayInputStream);
            out = new ByteArrayOutputStream();

            byte[] buf = new byte[BUFF_SIZE];
            int len = 0;
            // Reads in 64 KB chunks until read returns -1 at the end of the gzip stream.
            while ((len = gin.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            LOGGER.info("in decompressString, end decompressString:{}", out.toString().length());
            return out.toString();
        } catch (IOException e) {
            LOGGER.error("decompressString exception.", e);
        } finally {
            if (null != gin) {
                try {
                    gin.close();
                } catch (IOException e) {
                    LOGGER.error("gin.close() exception", e);
                }
            }

            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    LOGGER.error("out.close() exception", e);
                }
            }
        }
        // Reached only after an IOException, for example when the input is not in gzip format, so
        // text that was never compressed passes back unchanged.
        return body;
    }
}
