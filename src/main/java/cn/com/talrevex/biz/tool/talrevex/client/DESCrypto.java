package cn.com.talrevex.biz.tool.talrevex.client;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 加密: the consumer's address parts are handed on encrypted with this shared key.
 */
public final class DESCrypto {

    private static final byte[] KEY = "bizTool-consumer-addr-3d".getBytes(StandardCharsets.UTF_8);

    private DESCrypto() {
    }

    /**
     * 3DES (DESede/ECB/PKCS5Padding) of the UTF-8 text, as base64.
     */
    public static String encrypt3DE(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("3DES encrypt failed", e);
        }
    }
}
