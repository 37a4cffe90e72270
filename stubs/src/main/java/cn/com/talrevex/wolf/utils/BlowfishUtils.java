/*
 * Stand-in for the utility library's Blowfish helpers: Blowfish of UTF-8 text under a text key,
 * written as URL-safe base64, so the result can stand in a cookie.
 */
package cn.com.talrevex.wolf.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class BlowfishUtils {

    private BlowfishUtils() {
    }

    public static String encryptBlowfish(String text, String key) {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(encrypted);
    }

    public static String decryptBlowfish(String text, String key) {
        return new String(cipher(Cipher.DECRYPT_MODE, key, Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static byte[] cipher(int mode, String key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("blowfish failed", e);
        }
    }
}
