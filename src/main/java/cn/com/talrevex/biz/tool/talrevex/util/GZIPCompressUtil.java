/*
 * Compresses a byte array to gzip format in memory.
 */
package cn.com.talrevex.biz.tool.talrevex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.GZIPOutputStream;

/**
 * gzip 压缩工具
 */
public class GZIPCompressUtil {

    private GZIPCompressUtil() {
    }

    public static byte[] gzip(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Read after the try block: closing the gzip stream writes the trailer, without which the
        // bytes would be incomplete.
        return out.toByteArray();
    }
}
