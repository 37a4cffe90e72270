/*
 * Stand-in for the key service's client: caches the rolling keys it got and encrypts with them
 * (AES-GCM, random IV first, URL-safe base64, so the text can stand in a cookie). Decrypting a
 * changed text fails.
 */
package cn.com.talrevex.idmaker.service.api.client.kms;

import cn.com.talrevex.idmaker.service.api.dto.kms.TimeBasedRollingKeyDto;
import cn.com.talrevex.idmaker.service.api.enums.kms.KeyTypeEnums;
import cn.com.talrevex.idmaker.service.api.enums.kms.KeyUseTypeEnums;
import cn.com.talrevex.idmaker.service.api.remoteservice.kms.RemoteKmsService;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KmsClient {

    private static final int IV_BYTES = 12;
    private static final int MAX_CACHED = 64;

    private final RemoteKmsService remoteKmsService;
    private final List<TimeBasedRollingKeyDto> cache = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public KmsClient(RemoteKmsService remoteKmsService) {
        this.remoteKmsService = remoteKmsService;
    }

    public TimeBasedRollingKeyDto getCachedTimeBasedRollingKey(KeyUseTypeEnums useType, KeyTypeEnums keyType, long time) {
        for (TimeBasedRollingKeyDto key : cache) {
            if (key.covers(useType, keyType, time)) {
                return key;
            }
        }
        TimeBasedRollingKeyDto key = remoteKmsService.getTimeBasedRollingKey(useType, keyType, time);
        if (cache.size() >= MAX_CACHED) {
            cache.remove(0);
        }
        cache.add(key);
        return key;
    }

    public String encrypt(String text, TimeBasedRollingKeyDto key) {
        try {
            byte[] iv = new byte[IV_BYTES];
            random.nextBytes(iv);
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
            return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    public String decrypt(String text, TimeBasedRollingKeyDto key) {
        try {
            byte[] in = Base64.getUrlDecoder().decode(text);
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, IV_BYTES));
            return new String(cipher.doFinal(in, IV_BYTES, in.length - IV_BYTES), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalArgumentException("decrypt failed", e);
        }
    }

    private static Cipher cipher(int mode, TimeBasedRollingKeyDto key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key.getKey(), key.getKeyType().getAlgorithm()), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
