/*
 * Stand-in for the utility library's encoding helpers: base64 text and MD5 hex.
 */
package cn.com.talrevex.wolf.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.springframework.util.DigestUtils;

public final class SecurityUtils {

    private SecurityUtils() {
    }

    public static String encode2StringByBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static String encode2StringByMd5(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
