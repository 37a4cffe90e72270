package cn.com.talrevex.biz.tool.talrevex.util;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.springframework.util.DigestUtils;

/**
 * 页面token工具: random tokens, and window keys under which a page finds them. A consumer's real key
 * is derived from its id, so it is the same on every call; the dummy keys look alike.
 */
public class TalrevexTokenUtil {

    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String CHARS = LETTERS + "0123456789";
    private static final int TOKEN_LENGTH = 15;
    private static final int KEY_LENGTH = 8;
    private static final SecureRandom RANDOM = new SecureRandom();

    private TalrevexTokenUtil() {
    }

    public static String genToken() {
        return randomText(TOKEN_LENGTH);
    }

    public static String genDummyTokenKey() {
        return randomText(KEY_LENGTH);
    }

    public static String getScrectTokenKey(Long consumerId) {
        byte[] digest = DigestUtils.md5Digest(("consumerToken-" + consumerId).getBytes(StandardCharsets.UTF_8));
        StringBuilder key = new StringBuilder(KEY_LENGTH);
        key.append(LETTERS.charAt((digest[0] & 0xff) % LETTERS.length()));
        for (int i = 1; i < KEY_LENGTH; i++) {
            key.append(CHARS.charAt((digest[i] & 0xff) % CHARS.length()));
        }
        return key.toString();
    }

    private static String randomText(int length) {
        StringBuilder text = new StringBuilder(length);
        text.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        for (int i = 1; i < length; i++) {
            text.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return text.toString();
    }
}
